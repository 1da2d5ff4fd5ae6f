package cn.welverex.lzm.ec.ui

import android.view.View

/**
 * Click handler that does nothing, for places that need a listener but no action.
 */
internal class NoopClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
