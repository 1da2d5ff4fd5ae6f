package cn.welverex.lzm.ugc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor

/** Logs in the stand-in's user 13800000000 (user id 2 in the community). */
fun logIn() {
    ITokenProviderHelper.saveToken("token-13800000000")
    SpAccessor.put(SpAccessor.USER_INFO, """{"userId":2,"phone":"13800000000","nickname":"园区小李","gender":1}""")
}

/** The texts of the visible text views under [view]. */
fun texts(view: View?): List<String> = when {
    view == null || view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}

/** The visible text view showing [text]. */
fun textView(root: View, text: String): TextView =
    find(root) { it is TextView && it.isShown && it.text.toString() == text } as TextView?
        ?: throw AssertionError("no \"$text\" on screen")

/** Taps the list row (the RecyclerView item) that shows [text], as a finger would. */
fun tapRow(root: View, text: String) {
    var row: View = textView(root, text)
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}

/** Whether each of [parts] shows somewhere on screen (within one text, e.g. after a "资讯" label). */
fun shows(root: View, vararg parts: String): Boolean = texts(root).let { all -> parts.all { p -> all.any { it.contains(p) } } }

/** The visible text view whose text contains [part]. */
fun textWith(root: View, part: String): TextView =
    find(root) { it is TextView && it.isShown && it.text.toString().contains(part) } as TextView?
        ?: throw AssertionError("no \"$part\" on screen")
