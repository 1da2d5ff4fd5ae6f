package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Bottom dialog with two modes. In month mode (boolean_ true) confirm reports the whole selected
 * month. In custom mode it reports the start and end fields. Either way the listener gets
 * "yyyy/MM/dd-yyyy/MM/dd", only on confirm, and the dialog then dismisses.
 */
class LzmTimePickerSbpDailog(
    val mContext: Context,
    private val OnTimeSelectListener: (time: String) -> Unit
) :
    Dialog(mContext, R.style.my_dialog_style) {


    /**
     * Counts entries already added to mDateList and is never reset, so initTime fills the 30 years
     * only once however often it runs.
     */
    private var mCount = 0
    private val mDateList: MutableList<String> = ArrayList()
    private val mHourList: MutableList<String> = ArrayList()
    private val mMinuteList: MutableList<String> = ArrayList()

    private var mDate = ""
    private var mHour = ""
    private var mMinute = ""
    /**
     * "start" or "end" makes picker changes write into that field. "" means picker changes touch
     * no field.
     */
    private var tiemType = ""

    /**
     * True means month mode, which is the mode on first show.
     */
    private var boolean_ = true


    private lateinit var mDateAdapter: CommonAdapter<String>
    private lateinit var mHourAdapter: CommonAdapter<String>
    private lateinit var mMinuteAdapter: CommonAdapter<String>
    private lateinit var mDatePickerLayoutManager: PickerLayoutManager
    private lateinit var mHourPickerLayoutManager: PickerLayoutManager
    private lateinit var mMinutePickerLayoutManager: PickerLayoutManager

    /**
     * setContentView must run before initView, since every findViewById there needs the inflated
     * layout.
     */
    init {
        val contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_tiem_sbp_picker, null)
        setContentView(contentView)
        setLayout()
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val time: String = if (boolean_) {
                // mHour is "01".."12", so the month passed here is 1-based, matching initTime.
                val monthLastDay = TimeUtil.getMonthLastDay(mDate.toInt(), mHour.toInt())
                var time = if (monthLastDay < 10) {
                    "$mDate/$mHour" + "0" + monthLastDay
                } else {
                    "$mDate/$mHour/$monthLastDay"
                }
                // Example: mDate 2024, mHour 02, last day 29 gives "2024/02/01-2024/02/29". The
                // last day is always at least 28, so the shorter branch above never runs.
                time = "$mDate/$mHour/01-$time"
                time
            } else {
                // Both field texts must parse with "yyyy/MM/dd". Picker edits write that form
                // because the lists are zero-padded.
                val startTime = TimeUtil.dataForTime(
                    findViewById<TextView>(R.id.tvStartTime).text.toString(),
                    "yyyy/MM/dd"
                )
                val endTime = TimeUtil.dataForTime(
                    findViewById<TextView>(R.id.tvEndTime).text.toString(),
                    "yyyy/MM/dd"
                )
                // Equal dates pass, so a single-day range is accepted.
                if (startTime > endTime) {
                    Toast.makeText(mContext, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // 365*24*60*60 = 31,536,000 fits in Int, and the final 1000L makes the product
                // Long (31,536,000,000 ms). A gap of exactly 365 days is still accepted.
                if (endTime - startTime > 365 * 24 * 60 * 60 * 1000L){
                    Toast.makeText(mContext, "最多可查询365天的数据", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                findViewById<TextView>(R.id.tvStartTime).text.toString() + "-" + findViewById<TextView>(
                    R.id.tvEndTime
                ).text.toString()
            }
            OnTimeSelectListener(time)
            this.dismiss()
        }
        // Adapters and layout managers are lateinit, so they must exist before any handler below
        // can call initTime.
        initAdapter()
        findViewById<TextView>(R.id.tvMoth).setOnClickListener {
            boolean_ = true
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            // INVISIBLE keeps the day column's space, unlike GONE, while month mode hides day
            // choice.
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.GONE
            findViewById<View>(R.id.viewMonthLine).visibility = View.VISIBLE
            findViewById<View>(R.id.viewCustomLine).visibility = View.GONE
            // Resets all three pickers to today, which discards any earlier picker choice.
            initTime()
        }
        findViewById<TextView>(R.id.tvCustomTime).setOnClickListener {
            boolean_ = false
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            // The picker stays hidden until a start or end field is tapped.
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.VISIBLE
            findViewById<View>(R.id.viewMonthLine).visibility = View.GONE
            findViewById<View>(R.id.viewCustomLine).visibility = View.VISIBLE
            initTime()
        }
        findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            tiemType = "start"
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            // Overwrites the field at once with the picker's current values, even when a preset
            // had filled it.
            findViewById<TextView>(R.id.tvStartTime).text = "$mDate/$mHour/$mMinute"
        }
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            tiemType = "end"
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg)
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvEndTime).text = "$mDate/$mHour/$mMinute"
        }
        findViewById<TextView>(R.id.tvWeeksday).setOnClickListener {
            // Clearing tiemType stops later picker scrolls from overwriting the preset values set
            // below.
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.weekDate(0)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.weekDate(6)
        }
        findViewById<TextView>(R.id.tvMonthday).setOnClickListener {
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.monthDate(0)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.monthDateLast(0)
        }
        findViewById<TextView>(R.id.tvYesterMonth).setOnClickListener {
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.monthDate(1)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.monthDateLast(1)
        }
        // Same defaults as tvWeeksday, so custom mode has a valid range before any choice.
        findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.weekDate(0)
        findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.weekDate(6)
    }


    /**
     * 初始化数据
     */
    private fun initAdapter() {
        //选择年份
        mDateAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mDateList) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        // All three columns share these settings, so their rows line up.
        mDatePickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvDatePicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        findViewById<RecyclerView>(R.id.rcvDatePicker).layoutManager = mDatePickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvDatePicker).adapter = mDateAdapter
        // A year change can change February's length, so the day list is rebuilt.
        mDatePickerLayoutManager!!.setOnSelectedViewListener { _, position ->
            mDate = mDateList[position]
            scrollDate()
        }

        //选择月份
        mHourAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mHourList) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }

        mHourPickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvHourPicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )

        findViewById<RecyclerView>(R.id.rcvHourPicker).layoutManager = mHourPickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvHourPicker).adapter = mHourAdapter
        // A month change rebuilds the day list, for example 31 days down to 30.
        mHourPickerLayoutManager!!.setOnSelectedViewListener { _, position ->
            mHour = mHourList[position]
            scrollHour()
        }


        //选择日
        mMinuteAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mMinuteList) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mMinutePickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvMinutePicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        findViewById<RecyclerView>(R.id.rcvMinutePicker).layoutManager =
            mMinutePickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvMinutePicker).adapter = mMinuteAdapter
        // A day choice only changes mMinute and the active field. The year and month lists stay as
        // they are.
        mMinutePickerLayoutManager!!.setOnSelectedViewListener { _, position ->
            mMinute = mMinuteList[position]
            //位置改变
            if (tiemType == "end") {
                findViewById<TextView>(R.id.tvEndTime).text = "$mDate/$mHour/$mMinute"
            } else if (tiemType == "start") {
                findViewById<TextView>(R.id.tvStartTime).text = "$mDate/$mHour/$mMinute"
            }
        }
        initTime()
    }

    /**
     * 滚动日期
     */
    private fun scrollDate() {
        // Assumes mMinute already holds a day, which initTime sets before any picker listener can
        // fire.
        val monthLastDay =
            TimeUtil.getMonthLastDay(mDate.toInt(), mHour.toInt())
        val currentValue: Int = mMinute.toInt()
        mMinuteList.clear()
        for (i in 1..monthLastDay) {
            // Two-digit padding keeps "$mDate/$mHour/$mMinute" in yyyy/MM/dd form.
            mMinuteList.add(if (i < 10) "0$i" else "" + i)
        }
        mMinuteAdapter!!.notifyDataSetChanged()
        // Keeps the chosen day when it still exists, otherwise clamps to the month's last day.
        // Example: day 31 and then month 04 gives day 30.
        if (currentValue <= monthLastDay) {
            mMinutePickerLayoutManager!!.scrollToPosition(currentValue - 1)
            mMinute = mMinuteList[currentValue - 1]
        } else {
            mMinutePickerLayoutManager!!.scrollToPosition(monthLastDay - 1)
            mMinute = mMinuteList[monthLastDay - 1]
        }
        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = "$mDate/$mHour/$mMinute"
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = "$mDate/$mHour/$mMinute"
        }
    }

    /**
     * 滚动月份
     */
    private fun scrollHour() {
        //日期变了  天的数据随着变化 因为不是每个月都有31天
        val monthLastDay =
            TimeUtil.getMonthLastDay(mDate.toInt(), mHour.toInt())
        // Same rebuild and clamp as scrollDate. Example: 29 in a leap February becomes 28 after
        // moving to a non-leap year.
        val currentValue: Int = mMinute.toInt()
        mMinuteList.clear()
        for (i in 1..monthLastDay) {
            mMinuteList.add(if (i < 10) "0$i" else "" + i)
        }
        mMinuteAdapter!!.notifyDataSetChanged()
        if (currentValue <= monthLastDay) {
            mMinutePickerLayoutManager!!.scrollToPosition(currentValue - 1)
            mMinute = mMinuteList[currentValue - 1]
        } else {
            mMinutePickerLayoutManager!!.scrollToPosition(monthLastDay - 1)
            mMinute = mMinuteList[monthLastDay - 1]
        }
        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = "$mDate/$mHour/$mMinute"
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = "$mDate/$mHour/$mMinute"
        }

    }

    //初始化
    private fun initTime() {
        // Locale.CHINA only picks the calendar type here. The year, month and day still come from
        // the device clock and time zone.
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is 0-based. Adding 1 matches the "01".."12" labels, and month - 1 is then
        // the list index.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val monthLastDay =
            TimeUtil.getMonthLastDay(year, month)
        // Years run from this year minus 15 to this year plus 14, 30 entries in all, so index 15
        // is always the current year.
        while (mCount < 30) {
            if (mCount < 15) {
                mDateList.add("" + (calendar[Calendar.YEAR] - (15 - mCount)))
            } else if (mCount == 15) {
                mDateList.add("" + calendar[Calendar.YEAR])
            } else {
                mDateList.add("" + (calendar[Calendar.YEAR] + (mCount - 15)))
            }
            mCount++
        }
        // The month and day lists are cleared and refilled on every call, unlike the year list.
        mHourList.clear()
        for (i in 1..12) {
            mHourList.add(if (i < 10) "0$i" else "" + i)
        }
        mMinuteList.clear()
        // The day list starts with the current month's length, so day - 1 below is always in
        // range.
        for (i in 1..monthLastDay) {
            mMinuteList.add(if (i < 10) "0$i" else "" + i)
        }
        //日期年
        mDateAdapter.notifyDataSetChanged()
        //默认选中当前年
        mDatePickerLayoutManager!!.scrollToPosition(15)
        // Selection values must be set along with the scroll, because confirm reads mDate, mHour
        // and mMinute, not the views.
        mDate = mDateList[15]
        //月份
        mHourAdapter!!.notifyDataSetChanged()
        mHourPickerLayoutManager!!.scrollToPosition(month - 1)
        mHour = mHourList[month - 1]
        //日期
        mMinuteAdapter!!.notifyDataSetChanged()
        mMinutePickerLayoutManager!!.scrollToPosition(day - 1)
        mMinute = mMinuteList[day - 1]
    }


    /**
     * 设置 dialog 窗口属性
     */
    private fun setLayout() {
        val window: Window? = window
        if (window != null) {
            val decorView = window.decorView
            // Clearing the decor padding removes the default window inset, so MATCH_PARENT reaches
            // the screen edges.
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT // 设置宽为屏幕大小
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            // 设置显示的位置 底部显示
            window.setGravity(Gravity.BOTTOM)
            // 设置dialog的弹出 进出动画
            window.setWindowAnimations(R.style.Animation_Bottom_dialog)
            // No field here takes typed input, so the keyboard is kept hidden.
            window.setSoftInputMode(
                WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        }

    }

}
