/*
 * Builds a loading dialog that shows a message next to an animated LoadingView. The constructor
 * inflates the layout, sets the message and installs the layout as the content of a Dialog with
 * its own style. show and close pair the dialog's visibility with starting and stopping the
 * animation, and setText can change the message later.
 */
package cn.welverex.lzm.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.widget.LoadingView

/**
 * @des:  加载进度显示
 */
class LoadingDialog(context: Context?, msg: String?) {

    var mLoadingDialog: Dialog? = null

    var view: View

    var mLoadingView: LoadingView

    init {
        // Inflated with no parent, so the layout params are given later in setContentView.
        view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null)
        val layout = view.findViewById<LinearLayout>(R.id.dialog_view)
        mLoadingView = view.findViewById(R.id.lv_circularring)
        val textView = view.findViewById<TextView>(R.id.loading_text)
        textView.text = msg

        // A null context throws here, so callers must pass one.
        mLoadingDialog = Dialog(context!!, R.style.public_loading_dialog)
        mLoadingDialog!!.setContentView(
            layout,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        // The back key can cancel the dialog but a touch outside it cannot; setCancel changes only
        // the back-key rule.
        mLoadingDialog!!.setCancelable(true)
        mLoadingDialog!!.setCanceledOnTouchOutside(false)

    }

    fun setCancel(cancel: Boolean) {
        mLoadingDialog!!.setCancelable(cancel)
    }

    fun setText(msg: String?) {
        if (mLoadingDialog == null) {
            return
        }
        // A null message leaves the current text in place.
        if (msg == null) {
            return
        }
        try {
            val textView = view.findViewById<TextView>(R.id.loading_text)
            textView.text = msg
        } catch (e: Exception) {
        }

    }

    fun show() {
        if (mLoadingDialog != null) {
            try {
                // An exception from showing or from starting the animation is swallowed, so show
                // never throws.
                mLoadingDialog!!.show()
                mLoadingView.startAnim()
            } catch (e: Exception) {

            }

        }
    }

    fun close() {
        if (mLoadingDialog != null) {
            // The animation is stopped before the dialog is dismissed.
            mLoadingView.stopAnim()
            mLoadingDialog!!.dismiss()
        }

    }
}
