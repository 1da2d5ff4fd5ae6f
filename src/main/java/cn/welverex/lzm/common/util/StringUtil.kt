/*
 * Stateless text helpers for durations, dates, Chinese-character checks and masking phone numbers.
 */
package cn.welverex.lzm.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object StringUtil {

    /**
     * Treats time as minutes. For 1500: day is 1, 60 minutes remain, giving "1天1小时0分钟". A zero
     * hour is omitted, so 1445 gives "1天5分钟", but minutes are always appended.
     */
    fun formatDate(time: Int): String {
        var time = time
        val buffer = StringBuffer()
        val day = time / 60 / 24
        if (day > 0) {
            buffer.append(day).append("天")
            time -= day * 24 * 60
        }
        val hour = time / 60
        val minute = time % 60
        if (hour > 0) {
            buffer.append(hour).append("小时")
        }

        return buffer.append(minute).append("分钟").toString()
    }

    /**
     * 字符是否为中文
     */
    fun checkCharCN(charText: Char): Boolean {
        val cc = charText.toString()
        // The pattern must match the whole one-character string, so only characters in this CJK
        // ideograph range pass.
        val value = Pattern.compile("[\u4e00-\u9fa5]")
        return value.matcher(cc).matches()

    }

    fun formatTime(timeStamp: Long, format: String?): String {
        // timeStamp is in milliseconds. A new formatter is built per call, in the default locale
        // and time zone.
        val mDateFormat = SimpleDateFormat(format)
        return mDateFormat.format(Date(timeStamp))
    }

    /**
     * 时间戳转成日期 2015/10/21 12:55格式
     */
    fun couponDate(time: Long): String {
        return formatTime(time, "yyyy/MM/dd HH:mm")
    }

    // 隐藏手机号中间四位
    fun showPhoneNumber(phone: String): String {
        var phoneNumber = phone
        try {
            // Keeps the first three and last four of each eleven-digit run, so "13812345678"
            // becomes "138****5678". Any failure returns the input unchanged.
            phoneNumber = phoneNumber.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        } catch (e: Exception) {
        }

        return phoneNumber
    }
}
