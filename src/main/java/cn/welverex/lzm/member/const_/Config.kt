package cn.welverex.lzm.member.const_

/**
 *    desc   : 配置常量类
 */
/**
 * VIP签到
 */
val Int.isSigned get() = 0 != this

/**
 * 幸运和夺宝活动规则页面
 */
const val INDIANA_DOLPHIN_SHOW = "https://static.example/clause/treasure.html"

/**
 * VIP签到（函数形式，调用处写作 isSigned(x)）
 */
@JvmName("isSignedValue")
fun isSigned(isSignedIn: Int): Boolean = isSignedIn.isSigned
