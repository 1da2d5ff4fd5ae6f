/*
 * A single shared instance that dismisses whichever dialog had its button clicked.
 */
package cn.welverex.lzm.ec.ui

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
