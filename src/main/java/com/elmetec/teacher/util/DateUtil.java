/*
 * Reads and formats dates in the China locale: parts of today's date, zero-padded year-month-day
 * strings, pattern formatting, parsing into milliseconds, and durations as mm:ss.
 */
package com.elmetec.teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtil {

    /**
     * 当前日期：year、month（1-12）、day
     */
    public Map<String, Integer> getCalendar() {
        Calendar calendar = Calendar.getInstance();
        Map<String, Integer> map = new HashMap<>();
        map.put("year", calendar.get(Calendar.YEAR));
        // Calendar counts months from 0 to 11, hence the + 1.
        map.put("month", calendar.get(Calendar.MONTH) + 1);
        map.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        return map;
    }

    /**
     * day 为 0 时只到月份：中文为 "yyyy年MM月"，否则 "yyyy-MM"；其余加上日
     */
    public String dateFormat(int year, int month, int day, boolean cn) {
        // Fields are zero-padded. Month 3 with day 0 gives yyyy-03, and month 3, day 5 with cn
        // gives yyyy年03月05日. A negative day is treated like 0.
        String date = cn ? String.format(Locale.CHINA, "%04d年%02d月", year, month)
                : String.format(Locale.CHINA, "%04d-%02d", year, month);
        if (day > 0) {
            date += cn ? String.format(Locale.CHINA, "%02d日", day) : String.format(Locale.CHINA, "-%02d", day);
        }
        return date;
    }

    public String getDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为毫秒时间戳
     */
    public long timestamp(String dateTime) {
        try {
            // Text that does not match the pattern yields the current time instead of an
            // exception.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * 毫秒转为 "mm:ss"
     */
    public String millisecondToTime(long millisecond) {
        // Hours are not split out and minutes can pass 59, e.g. 3,725,000 ms gives 62:05; any
        // leftover under one second is dropped.
        long seconds = millisecond / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
