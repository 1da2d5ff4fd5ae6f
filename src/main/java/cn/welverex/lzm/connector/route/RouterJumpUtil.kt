/*
 * Maps jump codes to ARouter destinations. onJump handles the codes that need special extras
 * itself, then tries two lookup tables, then a URL, then the update page. onBannerJump,
 * onMenuItemJump and onShareJump turn their input into a code plus JumpEntity and pass it to
 * onJump, except where a bare URL is opened directly. Every web page goes through openWeb as a
 * WebParam Serializable extra. The object has no mutable state.
 */
package cn.welverex.lzm.connector.route

import android.content.Context

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuItem

import com.alibaba.android.arouter.facade.Postcard
import com.orhanobut.logger.Logger

/**
 * 按跳转码打开页面。跳转码来自后台（菜单、广告位、推送、扫码、任务）和各模块的固定入口：
 *
 * | 跳转码 | 页面 | 参数 |
 * |---|---|---|
 * | 1001 / 1004 | 首页 / 我的（主界面的 tab） | |
 * | 1003 | 网页 /web/WebViewActivity | url、title |
 * | 1101 | 扫一扫 /connector/scan_qr | |
 * | 1102 | 门禁 /entrance/EntranceGuardActivity | |
 * | 1501-1503 | 物业报修、求助、投诉，交给 FeatureConfigService.routerJump | title |
 * | 1504 / 1505 | 物业服务 /property/PropertyServiceActivity、服务记录 /property/YlhServiceRecordAty | |
 * | 1510 / 1515 | 物品租赁 /property/RentGoodsListActivity、物品放行 /property/ReleaseApplyActivity | |
 * | 1601 | 服务资讯列表 /pservice/ServiceNewsActivity | id 为菜单 id，title |
 * | 1602 / 1603 | 服务资讯标签页 /pservice/ServiceNewsTabActivity、周边服务 /pservice/PeripheralServiceTabActivity | id 为分组 id，title |
 * | 1611 | 服务内容 /pservice/ServiceContentActivity | id 为菜单 id，title |
 * | 1612 | 服务资讯 /pservice/ServiceContentActivity | id 为资讯 id |
 * | 1710 | 外卖首页 /ec/FoodIndexActivity | |
 * | 1711 | 店铺 /ec/GoodsShopActivity | id 为店铺 id（goodsId 可选） |
 * | 1712 | 外卖商品 /ec/FoodDetailActivity | id 为商品 id |
 * | 1722 | 商城商品 /ec/GoodsDetailActivity | id 为商品 id |
 * | 1731 / 1741 / 1742 | 购物车、我的优惠券、领券中心 | |
 * | 1761 | 订单列表 /ec/OrderListActivity | id 为订单类型 |
 * | 1762 | 外卖配送单（配送员）/ec/TakeOutOrderDetailAty | id 为订单 id |
 * | 1801 / 1802 | 资讯详情 /discovery/FeedDetailActivity、动态详情 /discovery/PostDetailActivity | id |
 * | 1901 / 1902 | 活动详情 /discovery/ActAttendDetailActivity、我的活动 /discovery/MineActsActivity | id |
 * | 2001 / 2018 | 消息中心 /user/MsgCenterActivity | |
 * | 2011-2017 | 访客邀约、企业认证、身份认证、意见反馈、通讯录、个人信息、人脸录入 | |
 * | 2151 | 消息列表 /user/MsgListActivity | id 为消息分组 |
 * | 2101-2105 | 会员中心、积分商城、赚积分、会员权益、积分夺宝 | |
 * | 2111 / 2112 | 积分商品 /member/IntegralGoodsDetailActivity、夺宝商品 /member/IntegralTreasureDetailsActivity | id |
 * | 2201-2205 | 停车缴费、月卡、办卡、发票、车位预约 | |
 * | 2300 | 快递首页 /express/ExpressActivity | |
 * | 2301 / 2302 | 寄快递 /express/ExpressPostActivity、快递订单 /express/ExpressOrderActivity | |
 * | 2800 | 发现 /discovery/UgcIndexAty | |
 * | 2801 / 2804 | 动态列表 /discovery/FlowListActivity、头条专栏 /discovery/HeadLineColumnActivity | id 为专栏 id |
 * | 2901 / 2902 | 表单 /ts/FormActivity、表单记录 /ts/FormRecordAty | id 为表单模板 key |
 * | 2912 / 2913 | 一键 Wi-Fi、访客核验 | |
 * | 10000 | 快递查询网页 | expressOrderSn |
 *
 * Any other code opens [JumpEntity.url] when it has one, and otherwise the "please update" page,
 * since a newer app version knows the code.
 */
object RouterJumpUtil {

    /**
     * Every web jump here, whether code 1003, code 10000 or a URL fallback, uses this route with
     * WEB_PARAM_KEY.
     */
    private const val WEB_VIEW = "/web/WebViewActivity"
    private const val WEB_PARAM_KEY = "web_param"

    /**
     * 简单页面：跳转码 -> 路由
     */
    private val plainRoutes: Map<Int, String> = mapOf(
        1101 to "/connector/scan_qr",
        1102 to "/entrance/EntranceGuardActivity",
        1504 to "/property/PropertyServiceActivity",
        1505 to "/property/YlhServiceRecordAty",
        1510 to "/property/RentGoodsListActivity",
        1515 to "/property/ReleaseApplyActivity",
        1710 to "/ec/FoodIndexActivity",
        1731 to "/ec/ShoppingCartActivity",
        1741 to "/ec/MyCouponActivity",
        1742 to "/ec/GetCouponActivity",
        1902 to "/discovery/MineActsActivity",
        2001 to "/user/MsgCenterActivity",
        2011 to "/user/VisitorInviteActivity",
        2012 to "/user/CompanyIdentifyActivity",
        2013 to "/user/IdentifyAuthenActivity",
        2014 to "/user/FeedBackActivity",
        2015 to "/user/ContactListActivity",
        2016 to "/user/MyInfoActivity",
        2017 to "/user/FaceRecordActivity",
        2018 to "/user/MsgCenterActivity",
        2101 to "/member/MemberCenterActivity",
        2102 to "/member/IntegralMallActivity",
        2103 to "/member/GetIntegralAty",
        2104 to "/member/VipBenefitActivity",
        2105 to "/member/IndianaIndexActivity",
        2201 to "/parking/PayCarFareActivity",
        2202 to "/parking/ParkingCardListActivity",
        2203 to "/parking/ApplyCardAty",
        2204 to "/parking/InvoiceListActivity",
        2205 to "/parking/BookingSpaceApplyAty",
        2300 to "/express/ExpressActivity",
        2301 to "/express/ExpressPostActivity",
        2302 to "/express/ExpressOrderActivity",
        2800 to "/discovery/UgcIndexAty",
        2801 to "/discovery/FlowListActivity",
        2902 to "/ts/FormRecordAty",
        2912 to "/ts/ConnectWifiActivity",
        2913 to "/ts/VerifyVisitActivity"
    )

    /**
     * 带 id 的页面：跳转码 -> (路由, id 的参数名)
     */
    private val idRoutes: Map<Int, Pair<String, String>> = mapOf(
        1712 to ("/ec/FoodDetailActivity" to "goodsId"),
        1722 to ("/ec/GoodsDetailActivity" to "goodsId"),
        1761 to ("/ec/OrderListActivity" to "type"),
        1762 to ("/ec/TakeOutOrderDetailAty" to "orderId"),
        1801 to ("/discovery/FeedDetailActivity" to "feedId"),
        1802 to ("/discovery/PostDetailActivity" to "post_id"),
        1901 to ("/discovery/ActAttendDetailActivity" to "actId"),
        2111 to ("/member/IntegralGoodsDetailActivity" to "goods_Id"),
        2112 to ("/member/IntegralTreasureDetailsActivity" to "goodsId"),
        2151 to ("/user/MsgListActivity" to "msgKinds"),
        2804 to ("/discovery/HeadLineColumnActivity" to "ugc_column_id"),
        2901 to ("/ts/FormActivity" to "INTENT_KEY_FORM_TEMPLATE_KEY")
    )

    /**
     * A null context makes the call do nothing. A null jumpEntity is replaced by one built from
     * the code alone, so entity is never null below.
     */
    fun onJump(context: Context?, jumpCode: Int, jumpEntity: JumpEntity?) {
        context ?: return
        val entity = jumpEntity ?: JumpEntity(jumpCode)
        Logger.d("RouterJumpUtil.onJump $jumpCode $entity")
        // The explicit branches are tried before the tables. 1711 sends two int extras, and 1601
        // and 1603 also send a string, which the single-id table cannot express.
        when (jumpCode) {
            1001 -> AppUtils.toMainAty(context) { withBoolean("goHome", true) }
            1004 -> AppUtils.toMainAty(context) { withBoolean("goMine", true) }
            1003 -> openWeb(context, WebParam(url = entity.url, title = entity.title))
            // A new FeatureConfigService is created for each such jump; the code and entity are
            // passed on unchanged.
            1501, 1502, 1503 -> FeatureConfigService().routerJump(context, jumpCode, entity)
            // 1611 and 1612 open the same activity but under different extra keys, service id
            // versus news id. A null title becomes "" here, while 1601 and 1603 pass it as it is.
            1611 -> build("/pservice/ServiceContentActivity")
                .withInt("INTENT_KEY_PLATFORM_SERVICE_ID", entity.id)
                .withString("INTENT_KEY_PLATFORM_SERVICE_TITLE", entity.title ?: "")
                .navigation(context)
            1612 -> build("/pservice/ServiceContentActivity")
                .withInt("INTENT_KEY_PLATFORM_NEWS_ID", entity.id)
                .navigation(context)
            1601 -> build("/pservice/ServiceNewsActivity")
                .withInt("menu_id", entity.id)
                .withString("menu_title", entity.title)
                .navigation(context)
            1602 -> build("/pservice/ServiceNewsTabActivity")
                .withInt("groupId", entity.id)
                .navigation(context)
            1603 -> build("/pservice/PeripheralServiceTabActivity")
                .withInt("groupId", entity.id)
                .withString("groupTitle", entity.title)
                .navigation(context)
            1711 -> build("/ec/GoodsShopActivity")
                .withInt("shopId", entity.id)
                .withInt("goodsId", entity.goodsId)
                .navigation(context)
            // Only the express order number and a fixed title are sent; entity.url is not used.
            10000 -> openWeb(context, WebParam(title = "物流详情", expressOrderSn = entity.expressOrderSn))
            else -> {
                // plainRoutes is checked before idRoutes. The two tables share no code, so this
                // order would only matter if a code were added to both.
                val plain = plainRoutes[jumpCode]
                val withId = idRoutes[jumpCode]
                when {
                    plain != null -> build(plain).navigation(context)
                    // The id goes out as an int under the table's key; e.g. 1722 with id 88 opens
                    // /ec/GoodsDetailActivity with goodsId = 88.
                    withId != null -> build(withId.first).withInt(withId.second, entity.id).navigation(context)
                    !entity.url.isNullOrEmpty() -> openWeb(context, WebParam(url = entity.url, title = entity.title))
                    // Code 0 with no URL falls through every branch, so nothing opens.
                    jumpCode != 0 -> build("/scaffold/UpdateRemindActivity").navigation(context)
                }
            }
        }
    }

    /**
     * 广告位（轮播图、推送消息、网页桥）跳转：没有跳转码但有链接时打开网页
     */
    fun onBannerJump(context: Context?, bannerInfo: BannerInfoEntity?) {
        // Either null argument ends the call with no effect.
        context ?: return
        bannerInfo ?: return
        val url = bannerInfo.infoUrl
        // Only jump type 0 or 1003 opens infoUrl directly, passing the banner id and share type as
        // shareId and shareType. A type such as 1722 with a URL still goes to its page, and the
        // URL only reaches onJump as entity.url.
        if ((bannerInfo.jumpType == 0 || bannerInfo.jumpType == 1003) && !url.isNullOrEmpty()) {
            openWeb(
                context,
                WebParam(
                    url = url,
                    title = bannerInfo.title,
                    shareId = bannerInfo.id,
                    shareType = bannerInfo.shareType
                )
            )
            return
        }
        // Type 0 or 1003 with an empty infoUrl also arrives here. Type 0 then opens nothing, and
        // 1003 opens WebViewActivity with an empty or null url.
        onJump(
            context,
            bannerInfo.jumpType,
            JumpEntity(bannerInfo.jumpType, bannerInfo.jumpId, url, bannerInfo.title)
        )
    }

    /**
     * 菜单项跳转
     */
    fun onMenuItemJump(context: Context?, menuItem: MenuItem?) {
        // A null item returns here, while a null context is left for onJump to reject; jumpId
        // becomes entity.id and jumpUrl becomes entity.url.
        menuItem ?: return
        onJump(
            context,
            menuItem.jumpType,
            JumpEntity(menuItem.jumpType, menuItem.jumpId, menuItem.jumpUrl, menuItem.title)
        )
    }

    /**
     * 分享链接（ShareActivity 收到的 jumptype、id、shopType、infoUrl）打开对应页面。
     *
     * [type] is the share type of ShareDialog (1 goods, 2 shop, 3 news, 4 activity, 7 service
     * content, 8 service news, 9 points goods, 10 treasure goods) or else a jump code; with no
     * usable type the link [shareText] opens as a web page.
     */
    fun onShareJump(context: Context?, type: String?, id: String?, shopType: String?, shareText: String?) {
        context ?: return
        // Surrounding spaces are trimmed and non-numeric text becomes 0; e.g. " 3 " gives 3, "abc"
        // gives 0.
        val shareType = type?.trim()?.toIntOrNull() ?: 0
        val targetId = id?.trim()?.toIntOrNull() ?: 0
        // The listed share types become jump codes. Any other number is taken as a jump code
        // itself; e.g. type 2 with id 15 opens the shop with shopId 15, while an unlisted 5
        // reaches onJump as code 5.
        val jumpCode = when (shareType) {
            // shopType "1" gives the take-out item 1712; anything else, null included, gives the
            // mall item 1722.
            1 -> if (shopType?.trim() == "1") 1712 else 1722
            2 -> 1711
            3 -> 1801
            4 -> 1901
            7 -> 1611
            8 -> 1612
            9 -> 2111
            10 -> 2112
            else -> shareType
        }
        // With no usable type the share text is used as the URL, and an empty text opens nothing.
        if (jumpCode == 0) {
            if (!shareText.isNullOrEmpty()) {
                openWeb(context, WebParam(url = shareText))
            }
            return
        }
        // shareText is also passed as the entity URL, so an unknown non-zero code opens it as a
        // web page before falling back to the update page.
        onJump(context, jumpCode, JumpEntity(jumpCode, targetId, shareText))
    }

    private fun build(path: String): Postcard = ARouterUtil.getARouter().build(path)

    private fun openWeb(context: Context, param: WebParam) {
        build(WEB_VIEW).withSerializable(WEB_PARAM_KEY, param).navigation(context)
    }
}
