/*
 * View click listener with an empty onClick, so clicks have no effect.
 */
package cn.welverex.lzm.ec.ui

import android.view.View

class TitleBarNoOpClickListener() : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
