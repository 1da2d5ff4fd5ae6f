package cn.welverex.lzm.ugc.dto

/**
 * 点赞用户
 */
data class LikeUser(var avatar: String, var nickname: String, var phone: Long) {
    /**
     * Two like users are equal when their phones match; avatar and nickname are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is LikeUser && phone == other.phone
    }

    // Equality is by phone only, so the hash must be too
    override fun hashCode(): Int {
        return phone.hashCode()
    }
}
