/*
 * Mutable per-day sign-in record whose fields default to empty text and zero.
 */
package cn.welverex.lzm.connector.member.data

class SignInfoEntity {
    var signDateDesc: String = ""   // 星期标注
    var isSignedIn: Int = 0  // 是否签到
    var points: Int = 0            // 积分数
}
