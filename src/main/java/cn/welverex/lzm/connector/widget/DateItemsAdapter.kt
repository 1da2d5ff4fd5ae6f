/*
 * Feeds the date wheel one DateBean per day, starting at the minimum instant and stepping one day
 * at a time while still strictly before the maximum. The list is built lazily on the first
 * getItemsCount, getItem or indexOf call and is fixed afterwards, so a new range needs a new
 * adapter.
 */
@file:OptIn(kotlin.time.ExperimentalTime::class)

package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.end
import cn.welverex.lzm.common.util.zero
import com.contrarywind.adapter.WheelAdapter
import java.util.Calendar
import kotlin.time.milliseconds

class DateItemsAdapter(minDate: Long, maxDate: Long) : WheelAdapter<DateBean> {

    private val min = Calendar.getInstance().apply { timeInMillis = minDate }
    private val max = Calendar.getInstance().apply { timeInMillis = maxDate }

    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): DateBean {
        return items.get(index)
    }

    override fun indexOf(o: DateBean?): Int {
        return items.indexOf(o)
    }

    /**
     * Example: a min of today 10:00 and a max seven days later at 10:00 give seven items, today
     * through day six, because the eighth step equals max and before() rejects it.
     */
    private val items: List<DateBean> by lazy {
        with(mutableListOf<DateBean>()) {
            var current = Calendar.getInstance().apply { timeInMillis = min.timeInMillis }
            while (current.before(max)) {
                if (current.get(Calendar.DATE) == min.get(Calendar.DATE) &&
                    (current.end().timeInMillis - current.timeInMillis).milliseconds.inMinutes > 30
                ) {
                    add(DateBean(current))
                } else if (current.get(Calendar.DATE) == max.get(Calendar.DATE) &&
                    (max.timeInMillis - max.zero().timeInMillis).milliseconds.inMinutes > 30
                ) {
                    add(DateBean(current))
                } else {
                    add(DateBean(current))
                }


                // A fresh Calendar on each step gives each DateBean its own date; adding to
                // current in place would change every bean already in the list.
                current = Calendar.getInstance().apply { timeInMillis = current.timeInMillis }
                    .also { it.add(Calendar.DATE, 1) }
            }

            this
        }
    }
}
