/*
 * Converts between epoch milliseconds, formatted date strings and readable durations, with
 * relative labels for recent times and calendar arithmetic for week and month boundaries. Most
 * formatters build a fresh SimpleDateFormat per call. formatDate(Long) and getTimeFormat's oldest
 * case share dateFormat instead. Parsing reports a ParseException as 0, so callers must read 0 as
 * a failed parse.
 */
package cn.welverex.lzm.common.util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtil {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    //    时间转化为刚刚、几分钟前、几小时前、几天前、几月几号、日期
    fun getTimeFormat(timestamp: Long): String {
        val currentTime = System.currentTimeMillis()
        // Elapsed whole seconds; a future timestamp gives a negative value and lands in the first
        // branch.
        val time = (currentTime - timestamp) / 1000
        // Integer division truncates each bucket: 90 s gives 1 minute ago, 7,199 s gives 1 hour
        // ago, and 6 days 23 hours gives 6 days ago.
        return if (time < 60) {
            "刚刚"
        } else if (time < 60 * 60) {
            (time / 60).toString() + "分钟前"
        } else if (time < 60 * 60 * 24) {
            (time / 3600).toString() + "小时前"
        } else if (time < A_WEEK / 1000) {
            (time / 86400).toString() + "天前"
        } else if (formatDate(timestamp, "yyyy") == formatDate(currentTime, "yyyy")) {
            // A week or more old but within the current year shows month and day only; earlier
            // years fall to the yyyy-MM-dd HH:mm form.
            formatDate(timestamp, "MM月dd日")
        } else {
            formatDate(timestamp)
        }
    }

    /**
     * 日期格式化
     * @param pattern  "yyyy-MM-dd HH:mm:ss" "yyyy_MM_dd HH_mm_ss"
     */
    fun formatDate(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern).format(Date(time))
    }

    fun formatDateYMD(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd").format(Date(time))
    }

    fun formatDateYMDDot(time: Long): String {
        return SimpleDateFormat("yyyy.MM.dd").format(Date(time))
    }

    fun formatDateYMDMDot(time: Long): String {
        return SimpleDateFormat("yyyy.MM.dd HH:mm").format(Date(time))
    }

    fun formatChineseYMD(time: Long): String {
        return SimpleDateFormat("yyyy年MM月dd日").format(Date(time))
    }

    fun formatDate(time: Long): String {
        return dateFormat.format(Date(time))
    }

    fun formatDataAccurateMinute(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time))
    }

    fun formatChineseAccurateMinute(time: Long): String {
        return SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(time))
    }

    fun formatDataAccurateMinuteSecond(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    fun formatDataAccurateSecond(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    fun formatDateMD(time: Long): String {
        return SimpleDateFormat("MM-dd").format(Date(time))
    }

    fun formatDateMS(time: Long): String {
        return SimpleDateFormat("HH:mm").format(Date(time))
    }

    fun formatDateHMS(time: Long): String {
        return SimpleDateFormat("HH:mm:ss").format(Date(time))
    }

    //时间转成时间戳
    fun dataForTime(time: String?, pattern: String = "yyyy-MM-dd HH:mm"): Long {
        val sdf = SimpleDateFormat(pattern, Locale.CHINA)
        // An unparseable string is logged and returned as 0 rather than thrown.
        return try {
            (sdf.parse(time) as Date).time
        } catch (e: ParseException) {
            e.printStackTrace()
            0
        }
    }


    //时间转成时间戳且加分钟
    fun dataForTime(time: String?, pattern: String = "yyyy-MM-dd HH:mm",minutes : Int): Long {
        val sdf = SimpleDateFormat(pattern, Locale.CHINA)
        // minutes * 60 * 1000 is computed as Int, so it wraps past about 35,791 minutes before
        // being added to the Long. Because pattern precedes minutes, a call keeping the default
        // pattern must pass minutes by name.
        return try {
            (sdf.parse(time) as Date).time + minutes * 60 * 1000
        } catch (e: ParseException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 根据时间戳获取到分钟数
     * @return
     */
    fun getTimeForM(timeDiff: Long): String {
        var hTime = 0
        var mTime = 0
        var sTemp = 0
        var mResult = 0
        // Leftover seconds are dropped: 3,725,000 ms is 3725 s, which is 1 h plus 125 s, or 2 min,
        // giving "62".
        val totalSeconds = timeDiff / 1000
        hTime = (totalSeconds / 3600).toInt()
        val hTemp = totalSeconds % 3600
        mTime = (hTemp / 60).toInt()
        sTemp = (hTemp % 60).toInt()
        if (sTemp == 60) {
            mTime++
        }
        if (mTime == 60) {
            hTime++
            mTime = 0
        }
        mResult = hTime * 60 + mTime
        return mResult.toString()
    }

    /**
     * 获取前const天日期
     *
     * @return   返回yyyy/MM/dd格式日期
     */
    fun todayDate(amount: Int): String? {
        val cal = Calendar.getInstance()
        // Negative amounts go back in time; 0 gives today.
        cal.add(Calendar.DATE, amount)
        return SimpleDateFormat("yyyy/MM/dd").format(cal.time)
    }

    /**
     * 获取本周星期一加amount天对应的日期
     *
     * @param amount   相对本周星期一的天数偏移
     * @return   返回yyyy/MM/dd格式日期
     */
    fun weekDate(amount: Int): String? {
        val sdf: DateFormat = SimpleDateFormat("yyyy/MM/dd")
        val cal = Calendar.getInstance()
        // Setting firstDayOfWeek makes the DAY_OF_WEEK assignment below resolve inside the
        // Monday-started week around today.
        cal.firstDayOfWeek = Calendar.MONDAY
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, 0)
        cal.time = date.time
        // 一周第一天为星期一
        val monday = cal.firstDayOfWeek
        // monday is Calendar.MONDAY (2), so amount 0 asks for Monday and amount 4 for Friday (6).
        cal[Calendar.DAY_OF_WEEK] = monday + amount
        return sdf.format(cal.time)
    }


    /**
     * 获取前const月第一天的日期
     *
     * @param amount   前const月  例：前一月就填1，前二月就填2
     * @return   返回yyyy/MM/dd格式日期
     */
    fun monthDate(amount: Int): String? {
        val sdf: DateFormat = SimpleDateFormat("yyyy/MM/dd")
        val cal = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, 0)
        cal.time = date.time
        // Kotlin's indexed set calls set(year, month, date). The lenient calendar carries a
        // negative month back, so amount 1 in January gives 1 December of the previous year.
        cal[cal[Calendar.YEAR], cal[Calendar.MONTH] - amount] = 1
        return sdf.format(cal.time)
    }

    /**
     * 获取前const月最后一天的日期
     *
     * @param amount   前const月  例：前一月就填1，前二月就填2
     * @return   返回yyyy/MM/dd格式日期
     */
    fun monthDateLast(amount: Int): String? {
        val sdf: DateFormat = SimpleDateFormat("yyyy/MM/dd")
        val cal = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, 0)
        cal.time = date.time
        cal[cal[Calendar.YEAR], cal[Calendar.MONTH] - amount] = 1
        // roll changes the day without touching the month, so stepping back from the 1st wraps to
        // that month's last day, e.g. 1 Feb to 28 or 29 Feb.
        cal.roll(Calendar.DATE, -1)
        return sdf.format(cal.time)
    }

    fun getMonthLastDay(year: Int, month: Int): Int {
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        // month is 1-based and converted to Calendar's 0-based months; getMonthLastDay(2024, 2)
        // returns 29.
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DATE] = 1 //把日期设置为当月第一天
        cal.roll(Calendar.DATE, -1) //日期回滚一天，也就是最后一天
        return cal[Calendar.DATE]
    }

    fun formatTimeS(seconds: Long): String {
        val sb = StringBuffer()
        // Strictly more than an hour: exactly 3600 gives "60分钟", 3700 gives 1 hour 1 minute, and
        // under 60 seconds gives 0 minutes.
        if (seconds > 60 * 60) {
            sb.append((seconds / (60 * 60)).toInt().toString())
            sb.append("小时")
            sb.append((seconds % (60 * 60) / 60).toInt().toString())
            sb.append("分钟")
        } else {
            sb.append((seconds / 60).toInt().toString())
            sb.append("分钟")
        }
        return sb.toString()
    }

    fun formatTimeMin(seconds: Long): String {
        val sb = StringBuffer()
        // 3600 gives "1h0min", 90 gives "1min" with the seconds dropped, and 45 gives "45s".
        if (seconds >= 60 * 60) {
            sb.append((seconds / (60 * 60)).toInt().toString())
            sb.append("h")
            sb.append((seconds % (60 * 60) / 60).toInt().toString())
            sb.append("min")
        } else if (seconds >= 60) {
            sb.append((seconds % (60 * 60) / 60).toInt().toString())
            sb.append("min")
        } else {
            sb.append(seconds.toString())
            sb.append("s")
        }
        return sb.toString()
    }


    private fun changeSeconds(sec: Long, hour: Int, sb: StringBuffer) {
        sb.append(if (hour < 10) "0$hour:" else "$hour:")
        // sec % 3600 % 60 equals sec % 60; hour 5 with sec 125 appends "05:05".
        val second = (sec % 3600 % 60).toInt()
        sb.append(if (second < 10) "0$second" else "$second" + "")
    }

    //获取今日0点的的时间戳，方便比较
    fun getTodayStartTime(): Long {
        val now: Long = System.currentTimeMillis()
        // Clears the time of day in the default zone, so the result is 00:00 local today,
        // including on daylight saving days.
        val tz: TimeZone = TimeZone.getDefault()
        val cal = Calendar.getInstance(tz)
        cal.timeInMillis = now
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val startMill: Long = cal.timeInMillis //毫秒
        return startMill
    }

    /**
     * One week in milliseconds: 7 × 86,400 × 1000.
     */
    const val A_WEEK = 604800000L
}
