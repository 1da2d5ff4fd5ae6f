/*
 * Button handler that closes the clicked dialog first, then the owning AddCommentDialog.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.content.DialogInterface

internal class ConfirmExitOkListener(
        private val contentDialog: AddCommentDialog.ContentDialog
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        p0!!.dismiss()
        // dismissAllowingStateLoss does not throw when the fragment state has already been saved.
        contentDialog.mAddCommentDialog.dismissAllowingStateLoss()
    }

}
