/*
 * Shows the current quantity in an edit box. On confirm it parses and clamps the typed number,
 * hands it to the listener, then dismisses. Cancel dismisses without a callback.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import cn.welverex.lzm.connector.R

/**
 * 输入数量的对话框：显示当前数量，确定时把输入的数量（限制在 1 到 [maxNum] 之间）交给监听。
 */
class InputDialog(context: Context, private val currentNum: Int, private val maxNum: Int) :
    Dialog(context, R.style.my_alert_dialog_style) {

    fun interface OnInputContentListener {
        fun onInputContent(num: Int)
    }

    private var listener: OnInputContentListener? = null

    fun setOnInputContentListener(listener: OnInputContentListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connector_dialog_input)
        val etNum = findViewById<EditText>(R.id.etNum)
        etNum.setText(currentNum.toString())
        etNum.setSelection(etNum.text.length)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Empty or non-numeric text falls back to currentNum. The upper clamp applies only
            // when maxNum is at least 1, so a maxNum of 0 sets no upper limit. With max 5: input 8
            // gives 5, input 0 gives 1, and "abc" with current 3 gives 3.
            var num = etNum.text.toString().trim().toIntOrNull() ?: currentNum
            if (maxNum in 1 until num) num = maxNum
            if (num < 1) num = 1
            listener?.onInputContent(num)
            dismiss()
        }
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
}
