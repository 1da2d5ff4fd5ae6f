/*
 * Builds styled text from a tree of Span nodes: each node's own text comes first, then its
 * children's built text in order, and one style span covers the whole result when textStyle is
 * set.
 */
package cn.welverex.lzm.common.util.span

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * 富文本 DSL：
 * ```
 * span {
 *     span { text = "粗体"; textStyle = "bold" }
 *     span(" 普通")
 * }
 * ```
 */
class Span {
    /**
     * 本段文字，写在子段之前
     */
    var text: CharSequence = ""

    /**
     * "bold"、"italic" 或 "bold_italic"
     */
    var textStyle: String? = null

    private val children = mutableListOf<Span>()

    fun span(init: Span.() -> Unit) {
        children.add(Span().apply(init))
    }

    fun span(text: CharSequence) {
        children.add(Span().also { it.text = text })
    }

    fun build(): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        children.forEach { builder.append(it.build()) }
        val style = when (textStyle) {
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            "bold_italic" -> Typeface.BOLD_ITALIC
            else -> null
        }
        // An empty result gets no span, and a null or unknown textStyle leaves the text as the
        // children built it. For example, text "a" with bold style and child "b" gives "ab" bold
        // over 0..2.
        if (style != null && builder.isNotEmpty()) {
            builder.setSpan(StyleSpan(style), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}

fun span(init: Span.() -> Unit): CharSequence = Span().apply(init).build()
