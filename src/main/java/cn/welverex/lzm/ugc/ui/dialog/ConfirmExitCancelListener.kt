/*
 * Dismisses only the dialog whose button was clicked; one shared instance holds no state.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.content.DialogInterface

internal object ConfirmExitCancelListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        p0!!.dismiss()
    }

}
