/*
 * Turns the base picker's listener interface into a Kotlin function, registered once at
 * construction and called with the confirmed time string.
 */
package cn.welverex.lzm.connector.common.dialog

import android.content.Context

/**
 * [LzmTimePickerDialog] 的回调写成 lambda 的版本：确定时以 "yyyy-MM-dd HH:mm" 调用 [onTimeSelect]。
 */
class LzmTimePicker2Dialog(context: Context, onTimeSelect: (time: String) -> Unit) : LzmTimePickerDialog(context) {

    init {
        setOnTimeSelectListener(object : OnTimeSelectListener {
            override fun onTimeSelected(time: String) = onTimeSelect(time)
        })
    }
}
