/*
 * Mutable data holder for a user's profile fields and their article, like and read counts.
 */
package cn.welverex.lzm.ugc.dto

data class UgcUserInfo(
        var phone: String,
        var nickname: String,
        var realname: String,
        var avatar: String,
        var articleNum: Int,
        var likedNum: Int,
        var readNum: Int,
        var membershipLevel: String
)
