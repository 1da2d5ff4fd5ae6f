/*
 * Opens the player route with the selected video's path when a videoEntity is set; with none the
 * click does nothing.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View

import cn.welverex.lzm.common.util.ARouterUtil

internal class ContentDialogPreviewVideoClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (contentDialog.mAddCommentDialog.videoEntity != null) {
            // The path is passed under the "ugc_video_url" key.
            ARouterUtil.navigation(contentDialog.context, "/discovery/PlayerActivity", "ugc_video_url", contentDialog.mAddCommentDialog.videoEntity!!.path)
        }
    }

}
