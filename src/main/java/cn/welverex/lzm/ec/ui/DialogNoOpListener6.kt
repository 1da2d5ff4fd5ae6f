/*
 * Dialog click listener whose onClick ignores the dialog and button pressed.
 */
package cn.welverex.lzm.ec.ui

import android.content.DialogInterface

internal object DialogNoOpListener6 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
