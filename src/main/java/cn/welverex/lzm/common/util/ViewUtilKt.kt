/*
 * Kotlin extensions on TextView for price text and HTML content, reached from Java as ViewUtilKt.
 * Both price overloads pass their arguments and defaults to toPrice and set whatever it returns as
 * the text.
 */
@file:JvmName("ViewUtilKt")

package cn.welverex.lzm.common.util

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.widget.TextView

@SuppressLint("SetTextI18n")
fun TextView.setTextPrice(price: Double?, hasMark: Boolean = true, markPre: String = "", afterPrice: String = "") {
    text = price.toPrice(hasMark, markPre, afterPrice)
}

@SuppressLint("SetTextI18n")
fun TextView.setTextPrice(price: Int?, hasMark: Boolean = true, markPre: String = "", afterPrice: String = "") {
    text = price.toPrice(hasMark, markPre, afterPrice)
}

fun TextView.showHtml(source: String?) {
    // Null, empty and whitespace-only sources all clear the text.
    if (source.isNullOrBlank()) {
        text = ""
        return
    }
    // API 24 and later must use the flags overload; compact mode separates block elements with
    // single line breaks.
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(source)
    }
}
