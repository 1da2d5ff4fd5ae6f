/*
 * Close-button handler: when confirmExit() returns false the AddCommentDialog is dismissed at
 * once; when true it stays open.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View

internal class ContentDialogCloseClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (!contentDialog.confirmExit()) {
            contentDialog.mAddCommentDialog.dismiss()
        }
    }

}
