/*
 * Holds a user's avatar, nickname and phone; equality and hashing use the phone alone.
 */
package cn.welverex.lzm.pservice.data.dto

data class LikeUser(
        var avatar: String,
        var nickname: String,
        var phone: Long
) {
    // Users are identified by phone number only
    override fun equals(other: Any?): Boolean {
        return other is LikeUser && this.phone == other.phone
    }

    /**
     * Matches equals, so sets merge users sharing a phone.
     */
    override fun hashCode(): Int {
        return phone.hashCode()
    }
}
