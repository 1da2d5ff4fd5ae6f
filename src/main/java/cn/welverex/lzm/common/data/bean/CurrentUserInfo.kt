/*
 * Holds the logged-in user's profile as saved in preferences, and derives an avatar URL and gender
 * labels from it.
 */
package cn.welverex.lzm.common.data.bean

import cn.welverex.lzm.common.net.UrlManager

data class CurrentUserInfo(
    var gender: Int,
    var phone: String,
    var nickname: String,
    var realname: String,
    var userId: Int? = 0,//用户id
) {
    fun getAvatar(): String {
        return UrlManager.ossDomain + "business/usr/avatar/" + phone
    }

    fun getGenderStr(): String {
        return when (gender) {
            1 -> "男士"
            2 -> "女士"
            else -> ""
        }
    }

    /**
     * Any gender other than 2 gives the male label, unlike getGenderStr, which returns an empty
     * string.
     */
    fun getGenderSex(): String = if (gender == 2) "女" else "男"
}
