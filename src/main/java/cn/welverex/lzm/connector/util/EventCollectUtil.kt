/*
 * Sends each app event to two analytics trackers at once. Every reporting method first calls
 * MobclickAgent, then builds a MAN custom hit with the same event ID inside a block handed to
 * AliEventCollect.run, and sends that hit through the default tracker from MANServiceProvider. The
 * string constants are the event IDs callers pass as eventId, but no method checks that an ID is
 * one of them. Parameters go out as string key/value pairs under the same keys on both sides, so a
 * property added for one tracker has to be added for the other. The account methods at the end
 * forward only to AliEventCollect and never call MobclickAgent.
 */
package cn.welverex.lzm.connector.util

import android.app.Activity
import android.content.Context

import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANServiceProvider
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * 事件收集帮助类
 *
 */
object EventCollectUtil {

    private val TAG = EventCollectUtil::class.java.simpleName

    /**
     * Shared key for an event's single value. Each method that sends a value uses it for both the
     * MobclickAgent map and the MAN property, except onViewClick, which uses its own key.
     */
    private const val DATA_ID = "dataId"
    /**
     * Second key, used only by onEventValueFrom to carry where the event came from.
     */
    private const val FROM = "from"

    //不带 参数的事件

    const val SCAN_QR_CODE_ENTRANCE = "scan_qr_code_entrance"
    /**
     * The IDs from here down to the parameter section go out without parameters, through
     * onEventCount or the two-argument onClick overloads. Each string is the exact ID both
     * trackers record, so changing a value changes the ID recorded from then on.
     */
    const val CN_MEMBER_INDEX_ENTRANCE = "cn_member_index_entrance"
    const val MEETING_ROOM_ENTRANCE = "meeting_room_entrance"

    const val ACCESS_ENTRANCE = "access_entrance"
    /** 我的卡券 **/
    const val MY_COUPONS = "my_coupons_entrance"
    /** 会员中心 **/
    const val MEMBER_CENTER = "member_center"

    /** 美食集市  首页金刚区分组 **/
    const val FOOD_INDEX_GROUP = "food_index_group"
    /** 美食集市  购物车按钮 **/
    const val FOOD_SHOPPING_CART = "food_shopping_cart"

    /** 商城  首页金刚区分组 **/
    const val MALL_INDEX_GROUP = "mall_index_group"
    /** 商城  购物车按钮 **/
    const val SHOPPING_CART = "shopping_cart"

    /** 美食集市-入口"美食集市" **/
    const val FOOD_ENTRANCE = "food_entrance"
    /** 商城-入口：应用内 商城模块入口点击 **/
    const val MALL_ENTRANCE = "mall_entrance"
    /** 便民服务-入口：应用内 便民服务模块入口点击  网络u **/
    const val SURFING_ENTRANCE = "surfing_entrance"
    /** 户外模块-入口：应用内 户外模块入口点击 **/
    const val JDG_ENTRANCE = "jdg_entrance"
    /** 停车缴费-入口：应用内 停车缴费模块入口点击 **/
    const val PARKING_ENTRANCE = "parking_entrance"
    /** 快递查询-入口：应用内 快递查询模块入口点击 **/
    const val EXPRESS_ENTRANCE = "express_entrance"
    const val EJIAYOU_ENTRANCE = "ejiayou_entrance"


    /** 研发中心 **/
    //business index:
    const val RENT_SERVICE_INDEX = "rent_service_index"
    const val B_SERVICE_LIST = "b_service_list"
    //building index:
    const val PROPERTY_SERVICE = "property_service_entrance"
    const val COMPANY_VERIFICATION_FUNTION = "company_verification_funtion"
    const val ADMINISTRATION_SERVICE_ENTRANCE = "administration_service_entrance"
    const val ADDRESS_BOOK_FUNTION = "address_book_funtion"
    /**
     * The const modifier sits on its own line but still applies to the val below, so this is a
     * compile-time constant like the others.
     */
    const
    val ID_CARD_VERIFICATION_FUNTION = "id_card_verification_funtion"
    //discovery index:
    const val INDIANA_CLICK = "indiana_click"
    const val INDIANA_MORE_CLICK = "indiana_more_click"
    const val INDIANA_WAIT_FOR_START_CLICK = "indiana_wait_for_start_click"
    const val INDIANA_BET_CLICK = "indiana_bet_click"
    const val INDIANA_BET_SUBMIT_CLICK = "indiana_bet_submit_click"
    const val INDIANA_HAS_END_CLICK = "indiana_has_end_click"
    const val INDIANA_WAIT_FOR_END_CLICK = "indiana_wait_for_end_click"
    const val DISCOVERY_INFO_LIST = "discovery_info_list"
    const val DISCOVERY_INFO_DETAIL = "discovery_info_detail"
    const val DISCOVERY_ACTIVITY_LIST = "discovery_activity_list"
    const val DISCOVERY_ACTIVITY_DETAIL = "discovery_activity_detail"
    //own project
    const val QRCODE_GENERATION_TIME = "qr_code_generation_time"
    const val QRCODE_REGENERATION_TIME = "qr_code_regeneration_time"
    //ugc 进入发话题页面前用户没有认证时，会跳转到公司认证页，用户完成公司认证后，会回调该事件
    const val UGC_GO_TO_AUTH_BEFORE_PUBLISH = "ugc_go_to_auth_before_publish"
    const val UGC_TOPIC_PAGE = "ugc_topic_page"
    const val UGC_ENTER_USER_CENTER_PAGE = "ugc_enter_user_center_page"
    const val MEMBER_CENTER_LEVEL = "member_center_level"
    const val MEMBER_CENTER_RIGHTS = "member_center_rights"
    //租物流程
    const val RENT_GOODS_DETAILS = "rent_goods_details"//租赁详情页
    const val RENT_GOODS_CONFIRM = "rent_goods_confirm"//确认下单
    const val RENT_RECORDS_LIST = "rent_records_list"//租借记录列表页
    const val RENT_RECORDS_DETAILS = "rent_records_details"//租借记录详情页
    //微报通訊
    const val PUSH_MESSAGE_RECEIVE = "push_message_receive"
    const val PUSH_MESSAGE_LOOKOVER = "push_message_lookover"

    /** 积分商城 **/
    //入口
    const val MEMBER_POINTS_STORE_ENTRANCE = "member_points_store_entrance"
    const val USER_POINTS_STORE_ENTRANCE = "user_points_store_entrance"
    const val INDEX_POINTS_STORE_ENTRANCE = "index_points_store_entrance"
    //任务
    const val POINTS_STORE_POINTS_SIGN = "points_store_points_sign"
    const val POINTS_STORE_GET_POINTS = "points_store_get_points"
    //分类与推荐位
    const val POINTS_STORE_CATEGORY_GROUP = "points_store_category_group"
    const val POINTS_STORE_CATEGORY_POSITION = "points_store_category_position"
    const val POINTS_STORE_RECOMMEND_POSITION = "points_store_recommend_position"
    //产品
    const val POINTS_GOODS_DETAIL = "points_goods_detail"
    const val POINTS_GOODS_EXCHANGE = "points_goods_exchange"
    //界面停留时间
    const val POINTS_STORE_VIEW_TIME = "points_store_view_time"
    const val MEMBER_RIGHTS_VIEW_TIME = "member_rights_view_time"
    const val MEMBER_CENTER_VIEW_TIME = "member_center_view_time"
    const val MEMBER_TASK_RULES_CLICK = "member_task_rules_click"
    const val INDIANA_INDEX_VIEW_TIME = "indiana_index_view_time"
    ////物品通行
    //申请界面
    const val GOODS_PASS_ENTRANCE = "goods_pass_entrance" //入口按钮
    const val GOODS_PASS_SHOW_NOTICE = "goods_pass_show_notice" //申请提示框
    const val GOODS_PASS_SUBMIT_APPLY = "goods_pass_submit_apply" //提交申请
    const val GOODS_PASS_APPLICATION_REEDIT = "goods_pass_application_reedit" //重新编辑
    const val GOODS_PASS_UPLOAD_PHOTO = "goods_pass_upload_photo" //上传物品照片
    const val GOODS_PASS_VIEW_PHOTO = "goods_pass_view_photo" //查看物品照片

    // 申请记录
    const val GOODS_PASS_APPLICATION_RECORDS = "goods_pass_application_records" //有效申请

    // 申请记录详情
    const val GOODS_PASS_APPLICATION_DETAILS = "goods_pass_application_details" //有效申请
    const val GOODS_PASS_DELETE_DETAILS = "goods_pass_delete_details" //删除申请
    const val GOODS_PASS_WORK_TIME_TIP = "goods_pass_work_time_tip" //工作时间提示
    const val GOODS_PASS_APPLICATION_EXPIRED = "goods_pass_application_expired" //过期申请

    // 审批界面
    const val GOODS_PASS_ADD_DETAILS = "goods_pass_add_details" //增加申请
    const val GOODS_PASS_APPROVE = "goods_pass_approve" //审批
    const val GOODS_PASS_REFUSE = "goods_pass_refuse" //拒绝
    const val GOODS_PASS_APPROVE_CONFIRM = "goods_pass_approve_confirm" //审批确认
    const val GOODS_PASS_REFUSE_CONFIRM = "goods_pass_refuse_confirm" //拒绝确认

    /** 商城 **/
    /** 首页 **/
    const val AD_MALL_INDEX = "mall_index_slide_ad" //幻灯片广告位
    const val AD_FOOD_INDEX = "food_index_slide_ad" //幻灯片广告位
    const val AD_ACCESS_INDEX = "access_index_ad" //入驻广告位
    const val AD_APP_INDEX = "app_index_slide_ad" //幻灯片广告位
    //商品详情
    const val MALL_NAV_BAR = "mall_nav_bar"
    const val MALL_GOODS_ADD = "mall_goods_add_shop_cart" //添加购物车
    const val MALL_GOODS_LIST = "mall_goods_list" //点击商品分类进入商品列表
    const val MALL_GOODS_DETAIL = "mall_goods_detail" //点击商品 进入商品详情
    const val PRODUCT_DETAIL_TIME = "product_detail_time"

    /** 美食集市 **/
    const val FOOD_GOODS_ADD = "food_goods_add_shop_cart" //添加购物车

    //店铺
    const val SHOP_GOODS_LIST = "shop_goods_list"
    const val SHOP_GOODS_DETAIL = "shop_goods_detail"
    const val SHOP_VIEW_TIME = "shop_view_time"

    //评价
    const val ORDER_EVALUATION_LIST_PAGE = "order_evaluation_list_page"
    const val ORDER_EVALUATION_LIST_TAGS_CLICK = "order_evaluation_list_tags_click"
    const val ORDER_EVALUATION_PAGE = "order_evaluation_page"
    const val ORDER_WAIT_EVALUATION_CLICK = "order_wait_evaluation_click"
    //APP启动时间
    const val APP_START_TIME = "app_start_time" //App从点击到渲染完成的时间


    /** 带参数的事件 **/

    const val ORDER_MAKE = "product_make_order" //提交订单


    /**
     * Reports an event with one integer under DATA_ID. For example, paramsId 42 arrives as "42" in
     * both the MobclickAgent map and the MAN property. The effect is the same as onEventValue with
     * an Int.
     */
    fun onAdEvent(context: Context?, eventId: String?, paramsId: Int) {
        val params = HashMap<String, String>()
        params[DATA_ID] = paramsId.toString()
        MobclickAgent.onEvent(context, eventId, params)
        // The MAN hit is built and sent only inside this block, so whether it goes out depends on
        // what AliEventCollect.run does with the block. MobclickAgent has already been called by
        // this point either way.
        AliEventCollect.run {
            // A fresh builder is made per call, keyed by the same eventId given to MobclickAgent,
            // so both trackers see one event name.
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty(DATA_ID, paramsId.toString())
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Bare occurrence of an event: MobclickAgent gets only the ID, and the MAN hit carries no
     * properties.
     */
    fun onEventCount(context: Context?, eventId: String?) {
        MobclickAgent.onEvent(context, eventId)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Sends the integer as text under DATA_ID to both trackers. Zero and negative numbers go out
     * as they are; for example, -1 becomes "-1".
     */
    fun onEventValue(context: Context?, eventId: String?, value: Int) {
        val params = HashMap<String, String>()
        params[DATA_ID] = value.toString()
        MobclickAgent.onEvent(context, eventId, params)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty(DATA_ID, value.toString())
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * String overload of the method above. The text is sent unchanged, including an empty string.
     */
    fun onEventValue(context: Context?, eventId: String?, value: String) {
        val params = HashMap<String, String>()
        params[DATA_ID] = value
        MobclickAgent.onEvent(context, eventId, params)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty(DATA_ID, value)
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Reports a duration with no properties. MobclickAgent.onEventValue takes an Int, so time is
     * narrowed with toInt: 1500L stays 1500, but anything above 2147483647 keeps only its low 32
     * bits. The MAN hit still gets the full Long in durationOnEvent.
     */
    fun onEventTime(context: Context?, eventId: String?, time: Long) {
        // This onEventValue overload takes a map together with the numeric value. Passing an empty
        // map sends the time with no attributes.
        MobclickAgent.onEventValue(context, eventId, HashMap<String, String>(), time.toInt())
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.durationOnEvent = time
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * 记录时间
     *
     * @param time 单位：毫秒
     */
    fun onEventValueTime(context: Context?, eventId: String?, value: Int, time: Long) {
        // Combines onEventValue and onEventTime: value goes under DATA_ID, and time (milliseconds
        // per the doc) is narrowed to Int for MobclickAgent but kept as a Long for MAN. For
        // example, value 7 with time 3200 sends "7" and 3200 to both trackers.
        val params = HashMap<String, String>()
        params[DATA_ID] = value.toString()
        MobclickAgent.onEventValue(context, eventId, params, time.toInt())
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty(DATA_ID, value.toString())
            builder.durationOnEvent = time
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Works like onEventValue with an Int, plus the from text under FROM. For example, value 3
     * from "banner" sends {dataId=3, from=banner} to MobclickAgent and the same two properties to
     * MAN.
     */
    fun onEventValueFrom(context: Context?, eventId: String?, value: Int, from: String) {
        val params = HashMap<String, String>()
        params[DATA_ID] = value.toString()
        params[FROM] = from
        MobclickAgent.onEvent(context, eventId, params)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty(DATA_ID, value.toString())
            builder.setProperty(FROM, from)
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Same shape as onAdEvent, but the key "bannerView" is written inline in two places instead of
     * using DATA_ID. Both literals must stay equal for the two trackers to agree.
     */
    fun onViewClick(context: Context?, eventId: String?, paramsId: Int) {
        val params = HashMap<String, String>()
        params["bannerView"] = paramsId.toString()
        MobclickAgent.onEvent(context, eventId, params)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            builder.setProperty("bannerView", paramsId.toString())
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * MobclickAgent receives paramsId as its plain string argument rather than inside a map, while
     * MAN stores it under DATA_ID.
     */
    fun onClick(context: Activity?, eventId: String?, paramsId: String?) {
        MobclickAgent.onEvent(context, eventId, paramsId)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            // Calling toString on a nullable String gives "null" when paramsId is null. MAN then
            // records that four-letter text instead of leaving the property out.
            builder.setProperty(DATA_ID, paramsId.toString())
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Given an Activity argument, Kotlin picks this overload over the Context one below. Both send
     * the same bare event, so either call resolves to the same behaviour.
     */
    fun onClick(context: Activity?, eventId: String?) {
        MobclickAgent.onEvent(context, eventId)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    fun onClick(context: Context?, eventId: String?) {
        MobclickAgent.onEvent(context, eventId)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Sends a map built by the caller. MobclickAgent gets the map directly, and MAN gets one
     * property per entry; for example, mapOf("id" to "5", "tab" to "hot") yields two MAN
     * properties with those keys.
     */
    fun onClick(context: Activity?, eventId: String?, params: Map<String, String>?) {
        MobclickAgent.onEvent(context, eventId, params)
        AliEventCollect.run {
            val builder: MANHitBuilders.MANCustomHitBuilder = MANHitBuilders.MANCustomHitBuilder(eventId)
            // A null map, like an empty one, leaves the MAN hit with no properties.
            params?.let {
                for ((key, value) in it) {
                    builder.setProperty(key, value)
                }
            }
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
        }
    }

    /**
     * Account events go only to AliEventCollect; MobclickAgent is not told about registration,
     * login or logout here.
     */
    fun userRegister(usernick: String) {
        AliEventCollect.userRegister(usernick)
    }

    /**
     * Passes the nickname and user ID straight through, with no check that either is non-empty.
     */
    fun login(usernick: String, userId: String) {
        AliEventCollect.login(usernick, userId)
    }

    /**
     * Pass-through with no arguments, the counterpart of login above.
     */
    fun logout() {
        AliEventCollect.logout()
    }

}
