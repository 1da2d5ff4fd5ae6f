/*
 * Static date and time helpers: relative "time ago" labels, splitting seconds into days, hours,
 * minutes and seconds, formatting millisecond timestamps with several fixed patterns, parsing
 * strings back to milliseconds, age in whole years and days left in the month. Parsing helpers
 * return 0 when the text does not match. Formatting and parsing use the device's default time
 * zone.
 */
package cn.welverex.lzm.parking.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Only formatDate(long) uses this shared instance. Every other method builds its own formatter
     * on each call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Picks a label by elapsed seconds: under 60 gives the just-now text, under 3600 whole
     * minutes, under a day whole hours, under a week whole days. Older times show month and day if
     * the year matches the current year, otherwise a full minute-precision date. For example, 5400
     * seconds ago gives 5400 / 3600 = 1 hour. A future timestamp makes seconds negative and falls
     * into the first branch.
     */
    public static String getTimeFormat(long compareTime) {
        long currentTime = System.currentTimeMillis();
        long seconds = (currentTime - compareTime) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return (int) (seconds / 60) + "分钟前";
        } else if (seconds < 60 * 60 * 24) {
            return (int) (seconds / 3600) + "小时前";
        } else if (seconds < 60 * 60 * 24 * 7) {
            return (int) (seconds / (3600 * 24)) + "天前";
        } else if (formatDate(compareTime, "yyyy").equals(formatDate(currentTime, "yyyy"))) {
            return formatDate(compareTime, "MM月dd日");
        } else {
            return formatDate(compareTime);
        }

    }

    /**
     * 秒转[天、时、分、秒]
     */
    public static int[] getTimeInfos(int seconds) {
        // Each element takes away what the previous ones used. For 90061 seconds: 1 day (86400),
        // leaving 3661, which is 1 hour, leaving 61, which is 1 minute and 1 second.
        int[] timeInfo = new int[4];
        timeInfo[0] = seconds / (60 * 60 *24);
        timeInfo[1] = (seconds - (timeInfo[0] * 24 *60 *60)) / (60 * 60);
        timeInfo[2] = (seconds - (timeInfo[0] * 24 *60 *60) - timeInfo[1] * 60 * 60) / 60;
        timeInfo[3] = (seconds - (timeInfo[0] * 24 *60 *60) - timeInfo[1] * 60 * 60) - timeInfo[2] * 60;
        return timeInfo;
    }

    public static String formatDate(long time) {
        return dateFormat.format(new Date(time));
    }

    public static String formatDataAccurateMinute(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time));
    }

    public static String formatDataAccurateSecond(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * The format string is a SimpleDateFormat pattern and is applied in the default locale.
     */
    public static String formatDate(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(time));
    }


    public static String formatDateYMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    public static String formatDateDIAN(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(new Date(time));
    }
    /**
     * Expects seconds-precision "yyyy-MM-dd HH:mm:ss" text and returns 0 if it cannot be parsed,
     * so 0 also means the input was rejected.
     */
    public static long strToTimeStamp(String timeStr) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = 0;
        try {
            timeStamp = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static String formatDateMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(new Date(time));
    }
    public static String formatDateMS(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    /**
     * 根据时间返回年龄（适用于中国地区）
     *
     * @param birthDayStr 时间的字符串表示，格式必须为"yyyy-MM-dd"
     * @return 周岁
     * @throws Exception
     */
    public static int getAge(String birthDayStr) throws Exception {
        // A parse failure propagates as ParseException, and a birth date after the current moment
        // throws IllegalArgumentException.
        Date birthDay = new SimpleDateFormat("yyyy-MM-dd").parse(birthDayStr);
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay)) { //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);    //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        // The year difference falls by one if this year's birthday has not yet arrived. With the
        // same month, the birthday on day 15 and today day 10, the age drops by one; on day 15
        // itself it does not.
        int age = yearNow - yearBirth;   //计算周岁
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，周岁-1
            } else {
                age--;//当前月份在生日之前，周岁-1
            }
        }
        return age;
    }

    /**
     * Same minute-precision pattern as formatDate, but parsed with the China locale. It returns 0
     * when the text does not match.
     */
    public static long dataForTime(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long date = 0;
        try {
            date = simpleDateFormat.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Days left in the current month after today. In a 31-day month on day 28 this gives 3, and on
     * the last day it gives 0.
     */
    public static int endOfMonth() {
        Calendar ca = Calendar.getInstance();//获取当前日期
        int lastDay = ca.getActualMaximum(Calendar.DAY_OF_MONTH);//获取当月最后一天
        int currentDay = ca.get(Calendar.DATE);//当前日期
        int theVariation = lastDay - currentDay;//两天差值
        return theVariation;
    }
}
