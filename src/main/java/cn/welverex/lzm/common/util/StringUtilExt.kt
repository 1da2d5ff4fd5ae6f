/*
 * Helpers that split comma-separated image strings, strip trailing zeros and a dangling dot from
 * numbers, trim whitespace at both ends, and do light checks on URL prefixes, phone-number length
 * and digit-only text. The numeric overloads all run the same two regex passes, and only when the
 * text has a dot past its first character.
 */
package cn.welverex.lzm.common.util

import android.text.TextUtils
import java.math.BigDecimal
import java.util.regex.Pattern

//图片字符串转数组
fun String?.toPhotoList(): List<String> {
    // Splits without trimming, so "a,,b" gives an empty middle element, while null or "" gives an
    // empty list.
    return if (this.isNullOrEmpty()) emptyList() else this.split(",")
}

fun Float?.subZeroAndDot(): String {
    if (null == this) {
        return ""
    }
    return this.toDouble().subZeroAndDot()
}

fun Double?.subZeroAndDot(): String {
    if (null == this) {
        return ""
    }
    // stripTrailingZeros with toPlainString turns 100.0 into "100" rather than "1E+2".
    var s = BigDecimal(this.toString()).stripTrailingZeros().toPlainString()
    if (s.indexOf(".") > 0) {
        s = s.replace("0+?$".toRegex(), "")
        s = s.replace("[.]$".toRegex(), "")
    }
    return s ?: ""
}

fun Double?.subZeroAndDot1(divide: Int = 100): String {
    if (null == this) {
        return ""
    }
    // Divides first, then rounds to two places half-up: with the default 100, 1250.0 becomes 12.50
    // and then "12.5". A divide of 0 throws ArithmeticException.
    var s = BigDecimal.valueOf(this).divide(BigDecimal(divide)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
    if (s.indexOf(".") > 0) {
        s = s.replace("0+?$".toRegex(), "")
        s = s.replace("[.]$".toRegex(), "")
    }
    return s ?: ""
}

/**
 * 使用java正则表达式去掉多余的.与0
 *
 */
fun String.subZeroAndDot(): String {
    var s = this
    // The dot guard keeps "100" intact, since the zero pass alone would cut it to "1". A dot at
    // index 0 skips both passes.
    if (s.indexOf(".") > 0) {
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0
        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s ?: ""
}


fun String.isHttpStart(): Boolean {
    return !TextUtils.isEmpty(this) && (this.startsWith("http://") || this.startsWith("https://"))
}

/**
 * 去掉头尾空格换行
 */
fun String?.replaceHeadFootBlank(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else {
        val pattern = Pattern.compile("^\\s*|\\s*$")
        val matcher = pattern.matcher(this)
        return matcher.replaceAll("")
    }
}


fun String.isMobileNO(): Boolean {
    if (TextUtils.isEmpty(this)) {
        return false
    }
    return if (this.length < 11) {
        false
    } else {
        true
    }
}

//匹配非负整数
fun String.isNumeric(): Boolean {
    // matches() needs the whole string to fit, and * allows zero digits, so "" counts as numeric.
    val p = Pattern.compile("[0-9]*")
    val m = p.matcher(this)
    return m.matches()
}
