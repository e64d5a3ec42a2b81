/*
 * Turns epoch-millisecond timestamps into display strings. TimeFormatter supplies either a
 * time-of-day form or a date-plus-time form, chosen by whether the time falls today, and some
 * methods hide gaps of two minutes or less. getDayOffset counts calendar days between two
 * instants.
 */
package com.soldetra.soldetra.utils;

import android.text.format.DateUtils;

import com.soldetra.soldetra.db.util.TimeFormatter;
import com.soldetra.soldetra.ui.AppLogger;

import java.util.Calendar;
import java.util.Date;

/**
 * Time formatting utilities
 * Responsibilities:
 * - Format timestamps for display
 * - Support relative time display
 */
public class TimeFormatUtils {

    public static String formatRecentTime(long messageTime, long now) {
        long seconds = Math.abs(now - messageTime) / 1000;
        // True only when the gap exceeds 120 seconds. A 90-second gap returns null, and a
        // 300-second gap formats now rather than messageTime.
        boolean within10Min = seconds > 120;
        String finalDisplayedText = null;
        if (DateUtils.isToday(now)) {
            if (within10Min) {
                finalDisplayedText = TimeFormatter.formatHourMinute(now);
            }
        } else {
            if (within10Min) {
                finalDisplayedText = TimeFormatter.formatDateHourMinute(now);
            }
        }
        return finalDisplayedText;
    }

    public static String formatTimestamp(long timestamp, boolean isNowLabelMode) {
        String time = null;
        long recordTime = timestamp;
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - recordTime;
        boolean dayNotChange = DateUtils.isToday(recordTime);
        AppLogger.AppLog.error("is today:+" + dayNotChange);
        if (dayNotChange) {
            // Only same-day records are hidden. A future time today gives a negative diff and also
            // yields "", while a record from another day always shows its date.
            if (diff / 1000 <= 120) {//2分钟内，不显示时间
                time = "";
            } else {//超过2分钟，显示时分
                // In now-label mode the current time is formatted instead of the record's.
                time = TimeFormatter.formatHourMinute(isNowLabelMode ? nowTime : recordTime);
            }
        } else {
            //不是今天
            time = TimeFormatter.formatDateHourMinute(isNowLabelMode ? nowTime : recordTime);
        }
        return time;
    }

    public static String formatSmartTime(long timestamp) {
        String time = null;
        long recordTime = timestamp;
        boolean dayNotChange = DateUtils.isToday(recordTime);
        if (dayNotChange) {
            time = TimeFormatter.formatHourMinute(recordTime);
        } else {
            time = TimeFormatter.formatDateHourMinute(recordTime);
        }
        return time;
    }

    /**
     * Formats the current time. The 121 second offset keeps the reference
     * time past the two-minute threshold of {@link #formatTimestamp}.
     *
     * @return formatted string for the current time
     */
    public static String formatNowLabel() {
        return formatTimestamp(System.currentTimeMillis() - 121000, true);
    }

    /**
     * Formats a timestamp as a time of day if it is today, otherwise with the date pattern.
     *
     * @param timestamp target timestamp
     * @return formatted time string
     */
    public static String formatDayOrDate(long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return TimeFormatter.formatHourMinute(timestamp);
        }
        return TimeFormatter.formatWithPattern(TimeFormatter.DATE_FORMAT, timestamp);
    }

    public static int getDayOffset(long current,long target) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(current));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        long currentDay = cal.getTimeInMillis();
        // 相差的毫秒数
        long diffInMillis = current - target;

        // 絕對相差毫秒數
        long abs = Math.abs(diffInMillis);
        if(diffInMillis >= 0){
            // For a past target, the result is 0 when the target lies no further back than local
            // midnight. Otherwise whole days are counted back from midnight plus one: at current
            // 10:00 with a target of 20:00 the evening before, the gap is 4 hours, 0 days, plus 1
            // gives 1.
            long startDay = current-currentDay;
            if(startDay >= abs) {
                //在當前天
                return 0;
            }else {
                return  (int)((currentDay -target)/3600/1000/24+1);
            }
        }else {
            // For a future target, startDay is the time left until the next midnight. A target at
            // 03:00 tomorrow lies 3 hours past it, giving 0 + 1 = 1. Both branches return
            // non-negative counts, so the direction of the offset is not kept.
            long startDay = currentDay + (1000*60*60*24) - current;
            if(startDay >= abs) {
                //在當前天
                return 0;
            }else {
                return  (int)((target-(currentDay+(1000*60*60*24)))/3600/1000/24+1);
            }
        }
    }
}
