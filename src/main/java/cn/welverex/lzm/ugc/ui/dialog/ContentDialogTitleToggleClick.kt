/*
 * Toggles the title row: the current flTitle visibility picks the branch, and the button label and
 * the hasTitle flag are set to match, keeping all three in step.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.welverex.lzm.ugc.R

internal class ContentDialogTitleToggleClick(
        private val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Only VISIBLE counts as shown; INVISIBLE or GONE both lead to the show branch.
        if (contentDialog.findViewById<RelativeLayout>(R.id.flTitle).visibility == View.VISIBLE) {
            contentDialog.findViewById<RelativeLayout>(R.id.flTitle).visibility = View.GONE
            contentDialog.findViewById<TextView>(R.id.tvAddTitle).text = "添加标题"
            // hasTitle tracks the row's visibility rather than whether any title text exists.
            contentDialog.mAddCommentDialog.hasTitle = false
        } else {
            contentDialog.findViewById<RelativeLayout>(R.id.flTitle).visibility = View.VISIBLE
            contentDialog.findViewById<TextView>(R.id.tvAddTitle).text = "隐藏标题"
            contentDialog.mAddCommentDialog.hasTitle = true
        }

    }

}
