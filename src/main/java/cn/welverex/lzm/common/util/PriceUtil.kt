package cn.welverex.lzm.common.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * 价格显示。Amounts are in fen (分) and shown in yuan without trailing zeros: 3000 → "30",
 * 1250 → "12.5", 1255 → "12.55". A null amount counts as 0.
 */
fun Number?.toYuan(): String {
    return (this?.toDouble() ?: 0.0).subZeroAndDot1()
}

/**
 * Java-style form of [Number.toYuan], as in `toYuan(amount)`.
 */
@JvmName("toYuanOf")
fun toYuan(value: Number?): String = value.toYuan()

/**
 * [markPre] + "¥"（[hasMark] 为 true 时）+ 元 + [afterPrice], e.g. `1250.toPrice(true, "-")` → "-¥12.5".
 */
fun Number?.toPrice(hasMark: Boolean = true, markPre: String = "", afterPrice: String = ""): String {
    return markPre + (if (hasMark) "¥" else "") + toYuan() + afterPrice
}

/**
 * [preFix] + 元 + [endFix] without "¥", e.g. `500.toPrice(preFix = "另需配送费", endFix = "元")` → "另需配送费5元".
 */
fun Number?.toPrice(preFix: String, endFix: String): String {
    return toPrice(false, preFix, endFix)
}

/**
 * [prefix] + "¥" + 元 + [suffix], e.g. `9900.toPrice(prefix = "满", suffix = "免运费")` → "满¥99免运费".
 */
fun Number?.toPrice(prefix: String, suffix: String = "", hasSymbol: Boolean = true): String {
    return toPrice(hasSymbol, prefix, suffix)
}

/**
 * Java-style form of [Number.toPrice], as in `toPrice(amount, hasSymbol = true, prefix = "起送 ")`.
 */
@JvmName("toPriceOf")
fun toPrice(value: Number?, hasSymbol: Boolean = true, prefix: String = "", suffix: String = ""): String {
    return value.toPrice(hasSymbol, prefix, suffix)
}

/**
 * "¥" + 元，整数部分的字号为 [integerSize]（px），"¥" 和小数部分保持 TextView 的字号
 */
fun Number?.toYuanIntegerSize(integerSize: Int): CharSequence {
    val text = "¥" + toYuan()
    val dot = text.indexOf('.').let { if (it < 0) text.length else it }
    val spannable = SpannableString(text)
    spannable.setSpan(AbsoluteSizeSpan(integerSize), 1, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/**
 * Java-style form of [Number.toYuanIntegerSize].
 */
@JvmName("toYuanIntegerSizeOf")
fun toYuanIntegerSize(value: Number?, integerSize: Int): CharSequence = value.toYuanIntegerSize(integerSize)

/**
 * "¥" + 元，金额（含小数）的字号为 [numSize]（px），"¥" 保持 TextView 的字号
 */
fun Number?.toYuanNumSize(numSize: Int): CharSequence {
    val text = "¥" + toYuan()
    val spannable = SpannableString(text)
    spannable.setSpan(AbsoluteSizeSpan(numSize), 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}
