/*
 * Holds the property module's route path strings as compile-time constants, each starting with the
 * /property/ segment. Being const val, they are inlined into calling code at compile time. Editing
 * a value therefore needs dependent modules rebuilt before they see it.
 */
package cn.welverex.lzm.common.route

/**
 * A constant's name and the last segment of its value are independent. For example,
 * PROPERTY_MQTT_LIST points to MqttListActivity and PROPERTY_ACTIVITY to PropertyActivity, so
 * trace a destination by its exact string rather than by the constant name. Nothing here checks
 * that a value names a real class, so a mistyped string still compiles.
 */
object PropertyPath {

    //物业服务
    const val PROPERTY_SERVICE = "/property/PropertyServiceActivity"

    //物业消息
    const val PROPERTY_MQTT_LIST = "/property/MqttListActivity"

    //物业报修
    const val PROPERTY_SERVICE_REPAIR = "/property/PropertyRepairActivity"

    //物业报修评价
    const val PROPERTY_SERVICE_REPAIR_EVA = "/property/PropertyEvaluationActivity"

    //房屋放行
    const val PROPERTY_RELEASE_APPLY = "/property/ReleaseApplyActivity"

    //房屋放行驳回2
    const val PROPERTY_RELEASE_APPLY_RECORD = "/property/ReleaseApplyRecordActivity"

    //房屋放行驳回2详情
    const val PROPERTY_RELEASE_APPLY_RECORD_DETAIL = "/property/ReleaseApplyRecordDetailActivity"

    //房屋放行物业验收
    const val PROPERTY_RELEASE_APPLY_PROPERTY_CHECK = "/property/PropertyReleaseCheckActivity"

    //物业首页
    const val PROPERTY_ACTIVITY = "/property/PropertyActivity"

    //物业服务与维修记录
    const val YLH_SERVICE_RECORD = "/property/YlhServiceRecordAty"

    //服务详情
    const val PROPERTY_SERVICE_DETAIL = "/property/ServiceDetailActivity"

    //租借商品列表
    const val PROPERTY_RENT_GOODS_LIST = "/property/RentGoodsListActivity"

    //租借商品详情
    const val PROPERTY_RENT_GOODS_DETAIL = "/property/RentGoodsDetailActivity"

    //租借列表
    const val PROPERTY_RENT_RECORD_LIST = "/property/RentRecordListActivity"

    //租借详情
    const val PROPERTY_RENT_RECORD_DETAIL = "/property/RentRecordDetailActivity"

    //租借确认
    const val PROPERTY_RENT_CONFIRM = "/property/RentConfirmActivity"

    //投诉建议article活动目录首页
    const val YLH_PROPERTY_COMPLAINT = "/property/YlhPropertyOpinionActivity"
    //投诉建议article 新增
    const val YLH_PROPERTY_COMPLAINT_NEW = "/property/YlhPropertyNewActivity"
    //资讯服务article活动目录首页
    const val YLH_PROPERTY_CONSULTATIVE = "/property/YlhPropertyAskHelpActivity"

    //物业维修新增/修改
    const val YLH_PROPERTY_REPAIR = "/property/YlhPropertyRepairActivity"

    //物业维修fragment 详情
    const val YLH_PROPERTY_REPAIR_DETAIL = "/property/YlhPropertyDetailActivity"
}
