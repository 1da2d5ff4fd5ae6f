/*
 * No-argument function object that asks the AddCommentDialog to pick media with the IMAGE_LIST
 * action, for places that expect a callback lambda.
 */
package cn.welverex.lzm.ugc.ui.dialog

import cn.welverex.lzm.connector.photo.PickMediaUtil

internal class ContentDialogPickImages(
        private val contentDialog: AddCommentDialog.ContentDialog
) : () -> Unit {
    override fun invoke() {
        contentDialog.mAddCommentDialog.getMedia(PickMediaUtil.PictureAction.IMAGE_LIST)
    }

}
