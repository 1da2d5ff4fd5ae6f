/*
 * Wraps one Calendar day for the date wheel, shown as formatChineseYMD text.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.TimeUtil
import java.util.Calendar

data class DateBean(val date: Calendar) {
    override fun toString(): String {
        return TimeUtil.formatChineseYMD(date.timeInMillis)
    }
}
