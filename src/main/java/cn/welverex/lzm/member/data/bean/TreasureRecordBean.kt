/*
 * Carries one bet record: bet count, time, the user's nickname and phone, and its record id.
 */
package cn.welverex.lzm.member.data.bean

/**
 * 开奖以及获奖用户
 */
data class TreasureRecordBean(
        val betNum: Int?,
        val createdAt: Long?,
        val nickname: String?,
        val phone: String?,
        val recordId: Int?
) {
    /**
     * 显示名称：昵称为空时使用手机号
     */
    fun encryptName(): String {
        // Same fallback as the lucky user: nickname if non-empty, else phone, else an empty
        // string.
        return if (nickname.isNullOrEmpty()) phone ?: "" else nickname
    }
}
