package cn.welverex.lzm.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 关闭软键盘。The window token comes from [view], else from the activity's focused view or
 * its decor view; a plain context without a view does nothing.
 */
fun Context?.closeInput(view: View? = null) {
    this ?: return
    val token = view?.windowToken
        ?: (this as? Activity)?.let { (it.currentFocus ?: it.window?.decorView)?.windowToken }
        ?: return
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    imm.hideSoftInputFromWindow(token, 0)
}

/**
 * Java-style form of [Context.closeInput], as in `closeInput(activity, view)`.
 */
@JvmName("closeInputOf")
fun closeInput(context: Context?, view: View? = null) {
    context.closeInput(view)
}
