package cn.welverex.lzm.pservice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The texts of the visible text views under [view]. */
fun texts(view: View?): List<String> = when {
    view == null || view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the list row (the RecyclerView item) that shows [text], as a finger would. */
fun tapRow(root: View, text: String) {
    val label = find(root) { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }
        ?: throw AssertionError("no \"$text\" on screen")
    var row: View = label
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}

fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}
