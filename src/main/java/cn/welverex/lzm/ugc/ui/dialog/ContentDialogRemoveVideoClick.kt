/*
 * Clears the selected video, hides its info card and resets the dialog to the no-media height; a
 * click with no video set is ignored.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View
import android.widget.RelativeLayout

import cn.welverex.lzm.ugc.R

internal class ContentDialogRemoveVideoClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (contentDialog.mAddCommentDialog.videoEntity != null) {
            contentDialog.mAddCommentDialog.videoEntity = null
            contentDialog.findViewById<RelativeLayout>(R.id.cvVideoInfo)
                    .visibility = View.GONE
            // Called with false and 0 so the height matches the empty-media layout.
            contentDialog.updateHeight(false, 0)

        }
    }

}
