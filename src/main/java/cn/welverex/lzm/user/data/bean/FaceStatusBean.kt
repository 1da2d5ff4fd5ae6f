/*
 * Data holder for a person's face-registration record. Every field has a default, so it can be
 * built with no arguments.
 */
package cn.welverex.lzm.user.data.bean

/**
 *
 *  人员人脸 ID 审核状态 不存在, 1待审核, 2审核成功, 3审核驳回
 *
 */
data class FaceStatusBean(
    val auditId: Int = 0,
    val auditRealname: String = "",
    val auditStatus: Int = 0,
    val auditTime: Any = Any(),
    val auditUserId: Any = Any(),
    val certNo: Any = Any(),
    val certType: Int = 0,
    val companyId: Int = 0,
    val companyName: String = "",
    val createdAt: Long = 0,
    val createdBy: Int = 0,
    val isDeleted: Int = 0,
    val mobile: String = "",
    val name: String = "",
    val remark: String = "",
    val sex: Int = 0,
    val updatedAt: Any = Any(),
    val updatedBy: Any = Any(),
    val userType: Int = 0,
    val verifyFace: String = ""
) {
    /**
     * Values for auditStatus. The default 0, or any other value, is none of these states.
     */
    companion object {
        const val PENDING = 1
        const val PASSED = 2
        const val REJECTED = 3
    }
}
