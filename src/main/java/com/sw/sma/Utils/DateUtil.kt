/*
 * Builds Calendar values for the local midnight that starts today, earlier days, the current week,
 * month and year, and turns a Calendar into a short Chinese relative label. Each helper reads the
 * current time, steps back a whole number of 24-hour spans, then copies the resulting year, month
 * and day into a fresh Calendar with hour, minute and second set to zero. formatTimeString
 * compares its input against these boundaries from newest to oldest and falls back to a padded
 * year-month-day string.
 */
package com.sw.sma.Utils

import java.util.Calendar
import java.util.GregorianCalendar

object DateUtil {

    private val ONE_MINUTE: Long = 60000
    private val ONE_HOUR: Long = 3600000
    private val ONE_DAY: Long = 86400000
    private val ONE_MONTH = 2592000000L
    private val ONE_YEAR = 31104000000L

    var calendar = Calendar.getInstance()

    /**
     * 获取今天的凌晨
     * @return Calendar
     */
    fun getToday(): Calendar {
        // set() leaves the millisecond field as read from the clock, so the result is midnight
        // plus up to 999 ms.
        val calendar = GregorianCalendar.getInstance()
        val calendarNow = GregorianCalendar.getInstance()
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }

    /**
     * 获取昨天的凌晨
     * @return Calendar
     */
    public fun getYesterday(): Calendar{
        val calendar = GregorianCalendar.getInstance()
        val calendarNow = GregorianCalendar.getInstance()
        // Stepping back 24 hours from now and keeping only the date gives yesterday's date.
        calendar.timeInMillis = calendar.timeInMillis - ONE_DAY
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }

    /**
     * 获取前几天的凌晨
     */
    public fun getDayBefore(day: Int): Calendar{
        val calendar = GregorianCalendar.getInstance()
        val calendarNow = GregorianCalendar.getInstance()
        // day is widened to Long before multiplying, so day = 3 subtracts 259200000 ms.
        calendar.timeInMillis = calendar.timeInMillis - day * ONE_DAY
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }

    fun getTheWeekFirstDay(): Calendar {
        val calendar = Calendar.getInstance()
        val week = calendar.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so (week + 5) % 7 counts days since Monday:
        // Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6, making weeks start on Monday.
        calendar.timeInMillis = calendar.timeInMillis - ((week + 5) % 7) * ONE_DAY
        val calendarNow = GregorianCalendar.getInstance()
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }

    fun getTheMonthFirstDay(): Calendar {
        val calendar = Calendar.getInstance()
        val week = calendar.get(Calendar.DAY_OF_MONTH)
        // On the 15th, DAY_OF_MONTH - 1 = 14 days back lands on the 1st.
        calendar.timeInMillis = calendar.timeInMillis - (week - 1) * ONE_DAY
        val calendarNow = GregorianCalendar.getInstance()
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }

    fun getTheYearFirstDay(): Calendar {
        val calendar = Calendar.getInstance()
        val week = calendar.get(Calendar.DAY_OF_YEAR)
        // Same step with DAY_OF_YEAR: day 32 goes back 31 days to the first day of the year.
        calendar.timeInMillis = calendar.timeInMillis - (week - 1) * ONE_DAY
        val calendarNow = GregorianCalendar.getInstance()
        calendarNow.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0)
        return calendarNow
    }


    fun formatTimeString(calendar: Calendar?): String {
        if (calendar == null) {
            return "未知时间"
        }
        if (getToday().getTimeInMillis() <= calendar.getTimeInMillis()) {
            // Only the minute is padded, so 9:05 prints as "9:05" and 14:30 as "14:30".
            if (calendar.get(Calendar.MINUTE) < 10) {
                return "${calendar.get(Calendar.HOUR_OF_DAY)}:0${calendar.get(Calendar.MINUTE)}"
            } else {
                return "${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"
            }

        } else if (getYesterday().getTimeInMillis() <= calendar.getTimeInMillis()) {
            // Reached when the time is before today's midnight but at or after yesterday's.
            return "昨天"
        } else if (getDayBefore(2).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "两天前"
        } else if (getDayBefore(3).getTimeInMillis() <= calendar.getTimeInMillis()) {
            // A time three days ago at noon is before the midnight two days back, so it passes
            // only the getDayBefore(3) check and lands here.
            return "三天前"
        } else if (getDayBefore(4).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "四天前"
        } else if (getDayBefore(5).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "五天前"
        } else if (getDayBefore(6).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "六天前"
        } else if (getDayBefore(7).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "七天前"
        } else if (getDayBefore(8).getTimeInMillis() <= calendar.getTimeInMillis()) {
            return "八天前"
        } else {
            // Anything before the midnight eight days back prints as year-month-day, with MONTH
            // being 0-based (hence + 1) and both month and day padded to two digits, so month
            // index 2 and day 5 print as -03-05.
            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                    return "${calendar.get(Calendar.YEAR)}-0${calendar.get(Calendar.MONTH) + 1}-0${calendar.get(Calendar.DAY_OF_MONTH)}"
                } else {
                    return "${calendar.get(Calendar.YEAR)}-0${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
                }
            } else {
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                    return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-0${calendar.get(Calendar.DAY_OF_MONTH)}"
                } else {
                    return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
                }
            }
        }
    }
}
