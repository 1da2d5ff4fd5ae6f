/*
 * Gathers relative request paths for the property, release and lease services. None starts with a
 * slash. Names in braces, such as {serviceId} or {applicationId}, must be replaced with real ids
 * before a request is made.
 */
package cn.welverex.lzm.property.const_

object PropertyApiUrl {
    const val PROPERTY_SERVICE_LIST: String = "business/v1/propser/services"//报修缴费服务历史
    const val PROPERTY_RECORD_DETAIL: String = "business/v1/propser/services/{serviceId}/details"//报修缴费详情
    const val PROPERTY_MENUS: String = "business/v1/propser/modules/menus"//物业缴费菜单
    /**
     * Same string as PROPERTY_SERVICE_LIST, so the path alone cannot tell the two uses apart.
     */
    const val PROPERTY_FEED_BACK_SUBMIT: String = "business/v1/propser/services"//提交缴费//提交报修反馈
    const val PROPERTY_ATTRIBUTES: String = "business/v1/propser/modules/{moduleId}/attributes"//物业报修属性

    const val PROPERTY_V2: String = "business/v2/prop/services"//新版本物业接口起始

    //服务分组菜单
    const val PROP_PROPERTY_GROUP: String = "business/v2/server/groups/{groupId}/menus"

    const val REPAIR_TYPE: String = "business/v1/dict/repairItem"//报修类型

    /**
     * Uses the prop prefix and an {id} placeholder, unlike PROPERTY_SCORE below, which uses
     * propser and {serviceId}.
     */
    const val YLH_PROPERTY_SCORE: String = "business/v1/prop/services/{id}/score"
    const val PROPERTY_SCORE: String = "business/v1/propser/services/{serviceId}/score"

    //物品放行
    const val PROP_RELEASE_PERMISSION: String = "business/release/v1/permissions"//物品放行权限
    const val PROP_RELEASE_APPLY: String = "business/release/v1/applications"//申请物品放行
    /**
     * Identical to PROP_RELEASE_APPLY, just as PROP_RENT_RECORD_LIST is identical to
     * PROP_RENT_SUBMIT.
     */
    const val PROP_RELEASE_RECORD_LIST: String = "business/release/v1/applications"//放行记录列表
    const val PROP_RELEASE_RECORD_DETAIL: String = "business/release/v1/applications/{applicationId}"//放行记录详情
    const val PROP_RELEASE_CHECK_DETAIL: String = "business/release/v1/applications/{applicationId}/audit_details"//审核流程详情
    const val PROP_RELEASE_CHECK_NODE: String = "business/release/v1/nodes"//审核进度节点

    //物品租赁
    const val PROP_RENT_GOODS_LIST: String = "business/lease/v1/goods"//租赁物品列表
    const val PROP_RENT_GOODS_DETAIL: String = "business/lease/v1/goods/{goodsId}"//租赁物品详情
    const val PROP_RENT_RECORD_LIST: String = "business/lease/v1/records"//租赁记录列表
    const val PROP_RENT_RECORD_DETAIL: String = "business/lease/v1/records/{recordId}"//租赁记录详情
    const val PROP_RENT_SUBMIT: String = "business/lease/v1/records"//提交租赁申请

    //物业服务详情
    const val PROP_SERVICE_DETAIL: String = "business/v1/prop/services/{id}/details"
}
