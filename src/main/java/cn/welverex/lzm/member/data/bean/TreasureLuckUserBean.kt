/*
 * Carries one lucky user's bet count, time, nickname and phone.
 */
package cn.welverex.lzm.member.data.bean

/**
 * 幸运用户
 */
data class TreasureLuckUserBean(
        val totalBetNum: Int?,
        val createdAt: Long?,
        val nickname: String?,
        val phone: String?
) {

    /**
     * 显示名称：昵称为空时使用手机号
     */
    fun encryptName(): String {
        // A null or empty nickname falls back to phone, and a null phone then yields an empty
        // string.
        return if (nickname.isNullOrEmpty()) phone ?: "" else nickname
    }


}
