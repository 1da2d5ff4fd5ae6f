/*
 * Builds a full-width dialog anchored to the bottom, with three wheel columns, each a RecyclerView
 * driven by PickerLayoutManager. The date list is generated once at construction, while hours and
 * minutes are fixed zero-padded lists. Each column's selection callback writes the date, hour or
 * minute field, and confirm joins those three fields into one string for the listener. The fields
 * start at the current time, so confirming without scrolling returns now, truncated to the minute.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 底部弹出的日期时间选择：日期（今天起 [DAYS] 天）、时、分三列，默认选中当前时间。
 * 确定时回调 "yyyy-MM-dd HH:mm" 并关闭。
 */
open class LzmTimePickerDialog(context: Context) : Dialog(context, R.style.my_dialog_style) {

    interface OnTimeSelectListener {
        fun onTimeSelected(time: String)
    }

    private var listener: OnTimeSelectListener? = null
    private val dateList = mutableListOf<String>()
    /**
     * Each index equals its value, so hourList[7] is "07". This lets the Calendar fields index the
     * lists directly.
     */
    private val hourList = (0..23).map { String.format(Locale.CHINA, "%02d", it) }
    private val minuteList = (0..59).map { String.format(Locale.CHINA, "%02d", it) }
    private var date = ""
    private var hour = ""
    private var minute = ""

    fun setOnTimeSelectListener(listener: OnTimeSelectListener) {
        this.listener = listener
    }

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.connector_dialog_time_picker, null))
        window?.run {
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.Animation_Bottom_dialog)
        }
        val now = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // A copy is advanced so that now keeps the current hour and minute for the defaults below.
        // With DAYS at 90, the dates run from today to 89 days ahead.
        val day = now.clone() as Calendar
        repeat(DAYS) {
            dateList.add(format.format(day.time))
            day.add(Calendar.DATE, 1)
        }
        date = dateList[0]
        hour = hourList[now[Calendar.HOUR_OF_DAY]]
        minute = minuteList[now[Calendar.MINUTE]]
        // Each column's starting position matches the default field set just above, so the centred
        // row and the stored value agree before any scroll.
        column(R.id.rcvDatePicker, dateList, 0) { date = dateList[it] }
        column(R.id.rcvHourPicker, hourList, now[Calendar.HOUR_OF_DAY]) { hour = hourList[it] }
        column(R.id.rcvMinutePicker, minuteList, now[Calendar.MINUTE]) { minute = minuteList[it] }

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            listener?.onTimeSelected("$date $hour:$minute")
            dismiss()
        }
    }

    private fun column(id: Int, items: List<String>, selected: Int, onSelected: (Int) -> Unit) {
        val recyclerView = findViewById<RecyclerView>(id)
        // Five rows are visible, and rows away from the centre shrink and fade to as little as 0.6
        // at the edge.
        val manager = PickerLayoutManager(context, recyclerView, RecyclerView.VERTICAL, false, 5, 0.4f, true)
        manager.setOnSelectedViewListener { _, position -> onSelected(position) }
        recyclerView.layoutManager = manager
        recyclerView.adapter = object : CommonAdapter<String>(context, R.layout.item_date_time, items) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        manager.scrollToPosition(selected)
    }

    companion object {
        private const val DAYS = 90
    }
}
