/*
 * Pairs a date wheel and a time wheel: the date adapter lists the days in the allowed range, and
 * the time adapter lists half-hour slots of the chosen day inside that range. Picking a date or
 * calling setTimeInterval replaces the time adapter with one built for that day, and currentTime
 * reads the instant under the time wheel. minDate, maxDate and selected are the shared state that
 * every new adapter is built from.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import cn.welverex.lzm.connector.R
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import kotlinx.android.synthetic.main.layout_date_time_picker.view.*
import java.util.Calendar

/**
 * 日期 时间选择器
 *
 */
class DateTimePicker @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var minDate: Long
    private var maxDate: Long
    private var selected: Calendar
    private var dateItemsAdapter: DateItemsAdapter
    private var timeItemsAdapter: TimeItemsAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_date_time_picker, this)

        // Until setTimeInterval is called, the range runs from now to seven days from now.
        minDate = Calendar.getInstance().timeInMillis
        maxDate = Calendar.getInstance()
            .apply { add(Calendar.DATE, 7) }.timeInMillis

        selected = Calendar.getInstance()
        dateItemsAdapter = DateItemsAdapter(minDate, maxDate)
        timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, selected.timeInMillis)
    }

    /**
     * 设置可选日期、时间范围
     */
    fun setTimeInterval(minDate: Long, maxDate: Long) {
        this.minDate = minDate
        this.maxDate = maxDate

        dateItemsAdapter = DateItemsAdapter(minDate, maxDate)

        wvDate.adapter = dateItemsAdapter

        if (dateItemsAdapter.itemsCount > 0) {
            // The first day becomes the selection, so the time wheel shows that day's slots; with
            // no days, the previous selection is kept.
            this.selected = dateItemsAdapter.getItem(0).date
        }

        timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, this.selected.timeInMillis)
        wvTime.adapter = timeItemsAdapter
    }

    /**
     * The wheels are set up only here, so they get their adapters, text size and listener once
     * this picker itself is inflated from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    fun currentTime(): Long {
        // Returns 0 when the time wheel holds no TimeItemsAdapter.
        val adapter = findViewById<WheelView>(R.id.wvTime).adapter as? TimeItemsAdapter ?: return 0
        return adapter.getItem(wvTime.currentItem).date.timeInMillis
    }

    private fun initView() {
        //设置是否循环滚动
        wvDate.setCyclic(false)
        wvTime.setCyclic(false)


        wvDate.adapter = dateItemsAdapter
        wvTime.adapter = timeItemsAdapter

        //设置文字大小
        wvDate.setTextSize(14f)
        wvTime.setTextSize(14f)

        //设置默认选中项

        wvDate.currentItem = 0
        wvTime.currentItem = 0

        //滚动监听
        wvDate.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // The chosen day becomes selected, and a new time adapter is built for it so the
                // time wheel shows only that day's slots within the range.
                selected = dateItemsAdapter.getItem(index).date
                dateItemsAdapter.getItem(index).also {
                    timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, it.date.timeInMillis)
                    this@DateTimePicker.selected = it.date
                    wvTime.adapter = timeItemsAdapter
                }
            }
        })
    }
}
