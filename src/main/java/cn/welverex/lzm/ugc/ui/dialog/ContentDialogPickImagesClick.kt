/*
 * Click listener with the same effect as ContentDialogPickImages: it starts media picking through
 * getMedia with IMAGE_LIST and ignores the clicked view.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View

import cn.welverex.lzm.connector.photo.PickMediaUtil

internal class ContentDialogPickImagesClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        contentDialog.mAddCommentDialog.getMedia(PickMediaUtil.PictureAction.IMAGE_LIST)
    }

}
