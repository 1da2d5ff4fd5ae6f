/*
 * Lists half-hour TimeBeans for one day, keeping only the slots strictly between min and max. The
 * list is built lazily once and is fixed afterwards.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.zero
import com.contrarywind.adapter.WheelAdapter
import java.util.Calendar

class TimeItemsAdapter(minDate: Long, maxDate: Long, selected: Long) : WheelAdapter<TimeBean> {

    private val min = Calendar.getInstance().apply { timeInMillis = minDate }
    private val max = Calendar.getInstance().apply { timeInMillis = maxDate }
    private val selected = Calendar.getInstance().apply { timeInMillis = selected }
    private val items: List<TimeBean> by lazy {
        with(mutableListOf<TimeBean>()) {

            var current = this@TimeItemsAdapter.selected.zero()

            // 48 steps of 30 minutes span 24 hours from selected.zero(); if that gives 00:00, the
            // candidates run from 00:00 to 23:30, and with min at 14:10 that day only 14:30 onward
            // are kept.
            repeat(48) {

                if (current.after(min) && current.before(max)) {
                    add(TimeBean(current))
                }
                // Cloning gives each added TimeBean its own Calendar instead of one shared
                // instance that keeps moving forward.
                current = current.clone() as Calendar
                current.add(Calendar.MINUTE, 30)
            }

            this
        }
    }

    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): TimeBean {
        return items.get(index)
    }

    override fun indexOf(o: TimeBean?): Int {
        return items.indexOf(o)
    }
}
