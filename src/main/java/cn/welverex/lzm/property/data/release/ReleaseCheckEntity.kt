package cn.welverex.lzm.property.data.release

/**
 * A staff decision on a release pass: status 4 approve (with the actual move-out time) or 5 refuse (with a reason).
 */
class ReleaseCheckEntity {
    var applicationId: Int = 0
    var status: Int = 0
    var remark: String? = null
    var actualRemoveTime: Long? = null
}
