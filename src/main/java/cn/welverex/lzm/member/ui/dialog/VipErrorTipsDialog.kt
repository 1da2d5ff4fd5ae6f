/*
 * Builds an error tip dialog from a fixed layout whose OK text closes it; setLayout sizes and
 * centres the window before the button is wired.
 */
package cn.welverex.lzm.member.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import cn.welverex.lzm.member.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class VipErrorTipsDialog(context: Context) : Dialog(context, R.style.my_dialog_style) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_vip_error_layout, null))
        setLayout()
        // Dismisses only while the dialog is showing.
        findViewById<TextView>(R.id.tvOk).setOnClickListener({
            if (this@VipErrorTipsDialog.isShowing) {
                this@VipErrorTipsDialog.dismiss()
            }
        })
    }

    private fun setLayout() {
        val window = getWindow()
        // getWindow is nullable, and without a window no sizing is applied.
        if (null != window) {
            val decorView = window.decorView
            // With MATCH_PARENT width, 55 dp padding on each side makes the content 110 dp
            // narrower than the screen, centred horizontally.
            decorView.setPadding(QMUIDisplayHelper.dpToPx(55), 0, QMUIDisplayHelper.dpToPx(55), 0)
            val attributes = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
            window.setGravity(Gravity.CENTER)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
