/*
 * Wraps one time-slot Calendar for the time wheel, shown as formatDateMS text, or empty when that
 * returns null.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.TimeUtil
import java.util.Calendar

data class TimeBean(val date: Calendar) {
    override fun toString(): String {
        return TimeUtil.formatDateMS(date.timeInMillis) ?: ""
    }
}
