/*
 * Holds one news row with its jump target; the two policy declaration fields stay null when
 * absent.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 服务资讯列表项
 */
class ServiceNewsEntity {
    var infoId: Int = 0
    var title: String? = null
    var publishTime: Long = 0
    var coverImg: String? = null
    /** 受理部门(政策申报) */
    var department: String? = null
    /** 申报时间(政策申报) */
    var declarationTime: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
}
