/*
 * Click handler for the verified screen's top-bar right text; onClick takes no action.
 */
package cn.welverex.lzm.user.ui

import android.view.View

class IdentifyAuthenTitleBarRightClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
