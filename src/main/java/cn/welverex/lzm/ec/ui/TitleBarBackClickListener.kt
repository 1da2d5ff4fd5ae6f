/*
 * Click listener that finishes the activity passed to it when the view is clicked.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity

class TitleBarBackClickListener(val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
