/*
 * Centered confirmation dialog that shows the given time after a fixed label and offers cancel and
 * confirm buttons. The constructor inflates the layout first, because findViewById only finds
 * views after setContentView, then sizes the window and wires the buttons. Cancel just dismisses;
 * confirm calls the callback with true, then dismisses.
 */
package cn.welverex.lzm.property.ui.release.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.welverex.lzm.property.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class NoWorkingDialog(context: Context, time:String, private val OnConfirmListener: ((Boolean) -> Unit)) : Dialog(context, R.style.my_dialog_style) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.property_dialog_no_working, null))
        setLayout()
        findViewById<TextView>(R.id.tv2).text = "审核时间：$time"
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            if (isShowing) dismiss()
        }
        findViewById<TextView>(R.id.tvOK).setOnClickListener {
            // The isShowing check keeps the callback from firing for a dialog that is no longer
            // shown.
            if (isShowing) {
                OnConfirmListener(true)
                dismiss()
            }
        }
    }

    private fun setLayout() {
        val window = window
        if (window != null) {
            // The 45 dp inset on each side makes the content span the screen width minus 90 dp.
            window.decorView.setPadding(QMUIDisplayHelper.dpToPx(45), 0, QMUIDisplayHelper.dpToPx(45), 0)
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
            window.setGravity(Gravity.CENTER)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
