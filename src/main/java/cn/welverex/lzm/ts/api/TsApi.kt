/*
 * Holds relative endpoint paths as compile-time constants; ADDRESS_INFO and ADDRESS_SAVE share one
 * path, and VISITOR_STATUS carries a {recordId} placeholder to fill.
 */
package cn.welverex.lzm.ts.api

object TsApi {
    
    /**
     * 获取地址信息
     */
    const val ADDRESS_INFO = "business/v1/user/addresses"
    
    /**
     * 查询小区楼栋号和房间 号列表
     */
    const val BUILDING_ADDRESS = "business/v2/building/addresses"
    
    
    /**
     * 修改人住类型
     */
    const val ADDRESS_SAVE = "business/v1/user/addresses"
    
    /**
     * 获取访客状态
     */
    const val VISITOR_STATUS = "business/v1/visitor/records/{recordId}/status"
    
}
