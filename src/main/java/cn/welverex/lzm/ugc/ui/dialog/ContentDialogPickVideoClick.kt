/*
 * Click listener that starts media picking through AddCommentDialog.getMedia with the VIDEO
 * action; the clicked view is not used.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View

import cn.welverex.lzm.connector.photo.PickMediaUtil

internal class ContentDialogPickVideoClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        contentDialog.mAddCommentDialog.getMedia(PickMediaUtil.PictureAction.VIDEO)
    }

}
