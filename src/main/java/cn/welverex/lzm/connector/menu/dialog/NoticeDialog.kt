/*
 * Builds a centred notice dialog with a title, a scrollable body and a close icon that dismisses
 * it. The constructor does all the setup in order: it inflates the layout, sizes the window, then
 * binds the texts and the close listener, so the dialog is ready to show once it is constructed.
 */
package cn.welverex.lzm.connector.menu.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.connector.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * @description 通知弹窗提示框
 */
class NoticeDialog(context: Context,title:String,content:String) : Dialog(context, R.style.common_dialog_style) {

    init {
        // The findViewById calls below search this layout, so it has to be set before them.
        setContentView(R.layout.connector_layout_notice_dialog)

        setLayout()

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val ivClose = findViewById<ImageView>(R.id.iv_close);

        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        tvTitle.text = title
        tvContent.text = content
        ivClose.setOnClickListener {
            dismiss()
        }
    }


    private fun setLayout() {
        // 48dp of horizontal padding on the decor view plus a MATCH_PARENT width makes the dialog
        // span the screen width minus 96dp.
        window?.also {window ->
            window.decorView.setPadding(QMUIDisplayHelper.dpToPx(48),0,QMUIDisplayHelper.dpToPx(48),0)
            window.attributes.also {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = it
            }
            window.setGravity(Gravity.CENTER)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
