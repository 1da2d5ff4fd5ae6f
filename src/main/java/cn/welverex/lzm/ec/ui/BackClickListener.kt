/*
 * Closes the given activity whenever the view it is attached to is clicked.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity

internal class BackClickListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
