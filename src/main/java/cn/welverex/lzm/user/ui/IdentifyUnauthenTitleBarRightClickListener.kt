/*
 * Click handler for the unverified screen's top-bar right text; onClick takes no action.
 */
package cn.welverex.lzm.user.ui

import android.view.View

class IdentifyUnauthenTitleBarRightClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
