/*
 * Calendar extensions that return a new Calendar at the start (00:00:00.000) or end (23:59:59.999)
 * of the receiver's day, leaving the receiver unchanged; the copies use the default time zone, not
 * the receiver's.
 */
package cn.welverex.lzm.common.util

import java.util.Calendar

fun Calendar.zero(): Calendar {
    val c = Calendar.getInstance()
    c.timeInMillis = this.timeInMillis
    c.set(Calendar.HOUR_OF_DAY, 0)
    // 将分钟至0
    c.set(Calendar.MINUTE, 0)
    c.set(Calendar.SECOND, 0)
    c.set(Calendar.MILLISECOND, 0)
    return c
}

fun Calendar.end(): Calendar {
    val c = Calendar.getInstance()
    c.timeInMillis = this.timeInMillis
    c.set(Calendar.HOUR_OF_DAY, 0)
    // 将分钟至0
    c.set(Calendar.MINUTE, 0)
    c.set(Calendar.SECOND, 0)
    c.set(Calendar.MILLISECOND, 0)
    // 设为当天最后一毫秒
    c.add(Calendar.DATE, 1)
    c.add(Calendar.MILLISECOND, -1)
    return c
}
