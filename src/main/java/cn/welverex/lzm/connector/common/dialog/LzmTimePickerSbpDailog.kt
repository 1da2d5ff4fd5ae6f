/*
 * Shows a full-width bottom dialog for picking a date range, with three wheel lists for year,
 * month and day and two tabs: a whole-month mode and a custom start/end mode with quick-fill
 * buttons. Construction inflates the layout, sets the window attributes, then wires the click
 * handlers. initAdapter binds each list to an adapter and a picker layout manager, and initTime
 * fills the lists and selects today. Wheel selections flow into the shared mYear, mMonth and mDay
 * strings, and tiemType decides which of the start or end fields, if any, is rewritten as they
 * change. Confirm either derives the month's first and last day or checks the two fields, then
 * calls the listener and dismisses.
 */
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
 * Bottom dialog with two modes. In month mode (isMonthMode true) confirm reports the whole selected
 * month. In custom mode it reports the start and end fields. Either way the listener gets
 * "yyyy/MM/dd-yyyy/MM/dd", only on confirm, and the dialog then dismisses.
 */
class LzmTimePickerSbpDailog(
    val mContext: Context,
    private val OnTimeSelectListener: (time: String) -> Unit
) :
    Dialog(mContext, R.style.my_dialog_style) {


    /**
     * Counts entries already added to mYearList and is never reset, so initTime fills the 30 years
     * only once however often it runs.
     */
    private var mCount = 0
    /**
     * Backing data for the year, month and day wheels. Each list is handed to its adapter in
     * initAdapter and afterwards only changed in place, followed by notifyDataSetChanged.
     */
    private val mYearList: MutableList<String> = ArrayList()
    private val mMonthList: MutableList<String> = ArrayList()
    private val mDayList: MutableList<String> = ArrayList()

    /**
     * Current wheel selection as strings: the year as written in mYearList, the month and day
     * padded to two digits. They stay empty until initTime first runs, and confirm and the field
     * text read these, not the wheels.
     */
    private var mYear = ""
    private var mMonth = ""
    private var mDay = ""
    /**
     * Names the field the wheels write into: "start", "end", or empty for neither. Only the start
     * and end field taps set it, and tab and quick-range taps clear it.
     */
    private var tiemType = ""

    /**
     * Starts true, so confirm uses month mode until the custom tab is tapped.
     */
    private var isMonthMode = true


    /**
     * Set in initAdapter. initTime, scrollYear and scrollMonth use them, so none of those may run
     * before initAdapter, or they throw UninitializedPropertyAccessException.
     */
    private lateinit var mYearAdapter: CommonAdapter<String>
    private lateinit var mMonthAdapter: CommonAdapter<String>
    private lateinit var mDayAdapter: CommonAdapter<String>
    /**
     * Used to scroll each wheel to a selection. Their setOnSelectedViewListener callbacks are the
     * only path from the wheels into mYear, mMonth and mDay.
     */
    private lateinit var mYearPickerLayoutManager: PickerLayoutManager
    private lateinit var mMonthPickerLayoutManager: PickerLayoutManager
    private lateinit var mDayPickerLayoutManager: PickerLayoutManager

    init {
        // The content view must be set before initView, because every findViewById in initView and
        // initAdapter looks in this inflated layout and would fail without it.
        setContentView(LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_tiem_sbp_picker, null))
        setLayout()
        initView()
    }

    /**
     * Wires every click handler and, through initAdapter, the three wheels, then fills the start
     * and end fields. Handlers only change visibility, colours, field text and the shared
     * selection strings. Nothing reaches the listener except through confirm.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // In month mode the day wheel is ignored, and the range always spans the selected
            // month from day 01 to its last day.
            val time: String = if (isMonthMode) {
                // mMonth is "01".."12", so the month passed here is 1-based, matching initTime.
                val monthLastDay = TimeUtil.getMonthLastDay(mYear.toInt(), mMonth.toInt())
                var time = if (monthLastDay < 10) {
                    "$mYear/$mMonth" + "0" + monthLastDay
                } else {
                    "$mYear/$mMonth/$monthLastDay"
                }
                // Example: mYear 2024, mMonth 02, last day 29 gives "2024/02/01-2024/02/29". The
                // last day is always at least 28, so the shorter branch above never runs.
                time = "$mYear/$mMonth/01-$time"
                time
            } else {
                // Custom mode reads the two fields' text, not mYear, mMonth and mDay, so it uses
                // whatever each field shows, whether a wheel or a quick-range button wrote it.
                // Both are parsed with the yyyy/MM/dd pattern.
                val startTime = TimeUtil.dataForTime(
                    findViewById<TextView>(R.id.tvStartTime).text.toString(),
                    "yyyy/MM/dd"
                )
                val endTime = TimeUtil.dataForTime(
                    findViewById<TextView>(R.id.tvEndTime).text.toString(),
                    "yyyy/MM/dd"
                )
                // Equal dates pass, giving a one-day range. On rejection a toast is shown and the
                // handler returns before the listener is called or the dialog is dismissed.
                if (startTime > endTime) {
                    Toast.makeText(mContext, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The bound is 365 days in milliseconds, 31,536,000,000. A span of exactly 365
                // days passes, and 366 days fails, for example 2024/01/01 to 2025/01/01.
                if (endTime - startTime > 365 * 24 * 60 * 60 * 1000L){
                    Toast.makeText(mContext, "最多可查询365天的数据", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The result is the two field texts joined by "-" as they stand, so it is in
                // yyyy/MM/dd form only when the fields are.
                findViewById<TextView>(R.id.tvStartTime).text.toString() + "-" + findViewById<TextView>(
                    R.id.tvEndTime
                ).text.toString()
            }
            // Reached in month mode, or in custom mode once both checks pass. The dialog closes
            // right after the callback returns.
            OnTimeSelectListener(time)
            this.dismiss()
        }
        // initAdapter has to run before any handler that calls initTime can fire. It also calls
        // initTime itself, so the wheels show today as soon as the dialog is built.
        initAdapter()
        // Month tab shows the year and month wheels with the day wheel hidden. It clears tiemType
        // so wheel changes stop writing into the fields.
        findViewById<TextView>(R.id.tvMoth).setOnClickListener {
            isMonthMode = true
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the day wheel's space in the layout.
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.GONE
            findViewById<View>(R.id.viewMonthLine).visibility = View.VISIBLE
            findViewById<View>(R.id.viewCustomLine).visibility = View.GONE
            // Resets all three wheels and mYear, mMonth and mDay to today. The year list does not
            // grow again, because mCount has already reached 30.
            initTime()
        }
        // Custom tab hides the wheel block until a field is tapped, but makes the day wheel
        // visible so it shows once llDateView reappears. The start and end texts are left as they
        // were.
        findViewById<TextView>(R.id.tvCustomTime).setOnClickListener {
            isMonthMode = false
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.VISIBLE
            findViewById<View>(R.id.viewMonthLine).visibility = View.GONE
            findViewById<View>(R.id.viewCustomLine).visibility = View.VISIBLE
            // Same reset to today as the month tab. The fields keep their text until a field or a
            // quick-range button is tapped.
            initTime()
        }
        // Start field tap marks the start field active, shows the wheels and clears the
        // quick-range highlights.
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
            // The field is overwritten at once with the current wheel selection. The wheels are
            // not moved to the date the field held, so a tap discards that date.
            findViewById<TextView>(R.id.tvStartTime).text = "$mYear/$mMonth/$mDay"
        }
        // End field tap mirrors the start tap with the roles swapped.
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
            findViewById<TextView>(R.id.tvEndTime).text = "$mYear/$mMonth/$mDay"
        }
        // Each quick-range button clears tiemType and hides the wheels, so later wheel changes
        // cannot overwrite the fields. It then highlights itself, deselects both fields and writes
        // a fixed pair of TimeUtil dates.
        findViewById<TextView>(R.id.tvWeeksday).setOnClickListener {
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
        // Same pattern as tvWeeksday, filling the fields from monthDate(0) and monthDateLast(0).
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
        // Identical to tvMonthday, except the TimeUtil calls take 1 instead of 0.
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
        // Initial field text is the same pair the tvWeeksday button writes, but no quick-range
        // button is highlighted.
        findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.weekDate(0)
        findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.weekDate(6)
    }


    /**
     * 初始化数据
     */
    private fun initAdapter() {
        //选择年份
        mYearAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mYearList) {
            // Each row shows the list string unchanged in R.id.tv. All three wheels use the same
            // binding.
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        // The year wheel uses rcvDatePicker, the month wheel rcvHourPicker and the day wheel
        // rcvMinutePicker. All three managers get identical remaining arguments.
        mYearPickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvDatePicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        findViewById<RecyclerView>(R.id.rcvDatePicker).layoutManager = mYearPickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvDatePicker).adapter = mYearAdapter
        // The reported position indexes mYearList. A year change rebuilds the day list because
        // February's length depends on the year.
        mYearPickerLayoutManager.setOnSelectedViewListener { _, position ->
            mYear = mYearList[position]
            scrollYear()
        }

        //选择月份
        mMonthAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mMonthList) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }

        mMonthPickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvHourPicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )

        findViewById<RecyclerView>(R.id.rcvHourPicker).layoutManager = mMonthPickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvHourPicker).adapter = mMonthAdapter
        // A month change rebuilds the day list for the new month's length and clamps the chosen
        // day.
        mMonthPickerLayoutManager.setOnSelectedViewListener { _, position ->
            mMonth = mMonthList[position]
            scrollMonth()
        }


        //选择日
        mDayAdapter = object :
            CommonAdapter<String>(mContext, R.layout.item_date_time, mDayList) {
            override fun convert(holder: ViewHolder, s: String, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mDayPickerLayoutManager = PickerLayoutManager(
            mContext,
            findViewById<RecyclerView>(R.id.rcvMinutePicker),
            RecyclerView.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        findViewById<RecyclerView>(R.id.rcvMinutePicker).layoutManager =
            mDayPickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvMinutePicker).adapter = mDayAdapter
        // A day choice only changes mDay and the active field. The year and month lists stay as
        // they are.
        mDayPickerLayoutManager.setOnSelectedViewListener { _, position ->
            mDay = mDayList[position]
            //位置改变
            if (tiemType == "end") {
                findViewById<TextView>(R.id.tvEndTime).text = "$mYear/$mMonth/$mDay"
            } else if (tiemType == "start") {
                findViewById<TextView>(R.id.tvStartTime).text = "$mYear/$mMonth/$mDay"
            }
        }
        // Fills the lists and selects today only after all three adapters and managers exist.
        initTime()
    }

    /**
     * 滚动日期
     */
    private fun scrollYear() {
        // Assumes mDay already holds a day, which initTime sets before any picker listener can
        // fire.
        val monthLastDay =
            TimeUtil.getMonthLastDay(mYear.toInt(), mMonth.toInt())
        val currentValue: Int = mDay.toInt()
        // The list is refilled in place, so the adapter built over mDayList shows the new days
        // after notifyDataSetChanged.
        mDayList.clear()
        for (i in 1..monthLastDay) {
            // Two-digit padding keeps "$mYear/$mMonth/$mDay" in yyyy/MM/dd form.
            mDayList.add(if (i < 10) "0$i" else "" + i)
        }
        mDayAdapter.notifyDataSetChanged()
        // The previous day is kept where the new month has it, otherwise it is clamped to the last
        // day. Example: day 31 followed by a move to a 30-day month selects index 29, which is
        // "30".
        if (currentValue <= monthLastDay) {
            mDayPickerLayoutManager.scrollToPosition(currentValue - 1)
            mDay = mDayList[currentValue - 1]
        } else {
            mDayPickerLayoutManager.scrollToPosition(monthLastDay - 1)
            mDay = mDayList[monthLastDay - 1]
        }
        // Only the active field follows the wheels. With tiemType empty, the fields are untouched.
        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = "$mYear/$mMonth/$mDay"
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = "$mYear/$mMonth/$mDay"
        }
    }

    /**
     * 滚动月份
     */
    private fun scrollMonth() {
        //日期变了  天的数据随着变化 因为不是每个月都有31天
        val monthLastDay =
            TimeUtil.getMonthLastDay(mYear.toInt(), mMonth.toInt())
        // Same rebuild and clamp as scrollYear. Example: 29 in a leap February becomes 28 after
        // moving to a non-leap year.
        val currentValue: Int = mDay.toInt()
        mDayList.clear()
        for (i in 1..monthLastDay) {
            mDayList.add(if (i < 10) "0$i" else "" + i)
        }
        mDayAdapter.notifyDataSetChanged()
        // currentValue - 1 turns the 1-based day into a list index, and the clamp keeps it inside
        // the rebuilt list.
        if (currentValue <= monthLastDay) {
            mDayPickerLayoutManager.scrollToPosition(currentValue - 1)
            mDay = mDayList[currentValue - 1]
        } else {
            mDayPickerLayoutManager.scrollToPosition(monthLastDay - 1)
            mDay = mDayList[monthLastDay - 1]
        }
        // Mirrors scrollYear, so the active field always shows the clamped day, not the one picked
        // before.
        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = "$mYear/$mMonth/$mDay"
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = "$mYear/$mMonth/$mDay"
        }

    }

    //初始化
    private fun initTime() {
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is 0-based, so adding 1 gives the 1 to 12 value that getMonthLastDay and
        // the month list use.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val monthLastDay =
            TimeUtil.getMonthLastDay(year, month)
        // Builds 30 years, from the current year minus 15 through the current year plus 14, with
        // the current year at index 15. Example: in 2024 the list runs 2009 to 2038.
        while (mCount < 30) {
            if (mCount < 15) {
                mYearList.add("" + (calendar[Calendar.YEAR] - (15 - mCount)))
            } else if (mCount == 15) {
                mYearList.add("" + calendar[Calendar.YEAR])
            } else {
                mYearList.add("" + (calendar[Calendar.YEAR] + (mCount - 15)))
            }
            mCount++
        }
        // The month and day lists are rebuilt on every call. The day list always gets the current
        // month's length, whatever year or month the wheels showed before.
        mMonthList.clear()
        for (i in 1..12) {
            mMonthList.add(if (i < 10) "0$i" else "" + i)
        }
        mDayList.clear()
        for (i in 1..monthLastDay) {
            mDayList.add(if (i < 10) "0$i" else "" + i)
        }
        //日期年
        mYearAdapter.notifyDataSetChanged()
        //默认选中当前年
        mYearPickerLayoutManager.scrollToPosition(15)
        // Selection values must be set along with the scroll, because confirm reads mYear, mMonth
        // and mDay, not the views.
        mYear = mYearList[15]
        //月份
        mMonthAdapter.notifyDataSetChanged()
        // month - 1 and day - 1 turn 1-based values into list indices. The day never exceeds
        // monthLastDay, so the day index is always in range.
        mMonthPickerLayoutManager.scrollToPosition(month - 1)
        mMonth = mMonthList[month - 1]
        //日期
        mDayAdapter.notifyDataSetChanged()
        mDayPickerLayoutManager.scrollToPosition(day - 1)
        mDay = mDayList[day - 1]
    }


    /**
     * 设置 dialog 窗口属性
     */
    private fun setLayout() {
        // Window attributes are applied only when the dialog has a window.
        val window: Window? = window
        if (window != null) {
            val decorView = window.decorView
            // Zero decor padding together with a MATCH_PARENT width lets the content reach both
            // screen edges.
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT // 设置宽为屏幕大小
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            // 设置显示的位置 底部显示
            window.setGravity(Gravity.BOTTOM)
            // 设置dialog的弹出 进出动画
            window.setWindowAnimations(R.style.Animation_Bottom_dialog)
            // Keeps the soft keyboard hidden while the dialog is shown.
            window.setSoftInputMode(
                WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        }

    }

}
