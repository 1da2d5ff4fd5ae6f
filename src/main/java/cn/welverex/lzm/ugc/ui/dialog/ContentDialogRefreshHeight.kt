/*
 * Resizes the content dialog for the current media count and marks the AddCommentDialog as needing
 * upload; zero medias gives updateHeight(false, 0).
 */
package cn.welverex.lzm.ugc.ui.dialog

internal class ContentDialogRefreshHeight(
        private val contentDialog: AddCommentDialog.ContentDialog
) : () -> Unit {
    override fun invoke() {
        contentDialog.updateHeight(contentDialog.mAddCommentDialog.medias.size > 0, contentDialog.mAddCommentDialog.medias.size)
        contentDialog.mAddCommentDialog.needUpload = true
    }

}
