/*
 * Formats and parses timestamps for display. Shared SimpleDateFormat instances cover fixed
 * patterns, while Calendar-based methods compare a timestamp with the current time and build
 * weekday labels. getWeekdayName maps Calendar.DAY_OF_WEEK values to string resources through
 * DisplayUtils, and formatWeekDate and formatWeekYearDate insert that name into resource
 * templates.
 */
package com.soldetra.soldetra.db.util;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * These formatters use the default locale, so the E in MONTH_DAY_WEEK_FORMAT prints the
     * weekday in the device language. SimpleDateFormat keeps internal state while working, so
     * these shared instances are meant to be used from one thread at a time.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat MONTH_DAY_WEEK_FORMAT = new SimpleDateFormat("MM月dd日 星期E", Locale.getDefault());
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat HOUR_MINUTE_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_HOUR_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public static String formatDateTime(Date date) {
        return DATE_TIME_FORMAT.format(date);
    }

    public static Date parseDateTime(String dateTimeString) throws ParseException {
        // Throws ParseException when the start of the text does not match the yyyy-MM-dd HH:mm:ss
        // pattern.
        return DATE_TIME_FORMAT.parse(dateTimeString);
    }

    public static String formatHourMinute(long timestamp) {
        return formatWithPattern(HOUR_MINUTE_FORMAT, timestamp);
    }

    public static String formatDateHourMinute(long timestamp) {
        return formatWithPattern(DATE_HOUR_MINUTE_FORMAT, timestamp);
    }

    public static String formatWithPattern(SimpleDateFormat format, long timestamp) {
        // The long is boxed to a Long, which DateFormat.format accepts as milliseconds since the
        // epoch.
        return format.format(timestamp);
    }

    public static boolean isSameYear(long timestamp) {
        // One Calendar is reused: the current year is read first, and only then is the calendar
        // moved to the timestamp. Both years are computed in the default time zone, so only the
        // calendar year is compared.
        Calendar nowTime = Calendar.getInstance(Locale.CHINA);
        int nowMonth = nowTime.get(Calendar.MONTH);
        int nowYear = nowTime.get(Calendar.YEAR);
        nowTime.setTimeInMillis(timestamp);
        int newsMonth = nowTime.get(Calendar.MONTH);
        int newsYear = nowTime.get(Calendar.YEAR);
        return nowYear == newsYear;
    }

    /**
     * Compares year and day-of-year with the day before now. For now on 1 January, a timestamp on
     * 31 December of the previous year is yesterday.
     */
    public static boolean isYesterday(long timestamp) {
        Calendar nowTime = Calendar.getInstance(Locale.CHINA);
        // Going back one day before reading the fields makes the comparison against yesterday. The
        // reads must come before setTimeInMillis, which overwrites the calendar.
        nowTime.add(Calendar.DAY_OF_YEAR, -1);
        int nowYear = nowTime.get(Calendar.YEAR);
        int nowDay = nowTime.get(Calendar.DAY_OF_YEAR);
        nowTime.setTimeInMillis(timestamp);
        int oldYear = nowTime.get(Calendar.YEAR);
        int oldDay = nowTime.get(Calendar.DAY_OF_YEAR);

        return nowYear == oldYear && oldDay == nowDay;
    }

    public static String formatWeekDate(long time) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(time);
        // Calendar.MONTH counts from zero, so adding one gives the 1 to 12 value shown to users.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // The template receives the month, the day of the month and the localized weekday name, in
        // that order.
        return DisplayUtils.getString(R.string.text_time_week, month, day, getWeekdayName(weekday));
    }

    public static String formatWeekYearDate(long time) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // A negative time is mirrored to its positive value before the fields are read, so -1000
        // is formatted the same as 1000.
        if (time < 0) {
            c.setTimeInMillis(-time);
        } else {
            c.setTimeInMillis(time);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return DisplayUtils.getString(R.string.text_time_week_year, year, month, day, getWeekdayName(weekday));
    }

    public static String getWeekdayName(int weekday) {
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the resources are
        // numbered from Sunday as 1. An out-of-range value falls back to Sunday's name.
        switch (weekday) {
            case Calendar.SUNDAY: {
                return DisplayUtils.getString(R.string.text_time_week_1);
            }
            case Calendar.MONDAY: {
                return DisplayUtils.getString(R.string.text_time_week_2);
            }
            case Calendar.TUESDAY: {
                return DisplayUtils.getString(R.string.text_time_week_3);
            }
            case Calendar.WEDNESDAY: {
                return DisplayUtils.getString(R.string.text_time_week_4);
            }
            case Calendar.THURSDAY: {
                return DisplayUtils.getString(R.string.text_time_week_5);
            }
            case Calendar.FRIDAY: {
                return DisplayUtils.getString(R.string.text_time_week_6);
            }
            case Calendar.SATURDAY: {
                return DisplayUtils.getString(R.string.text_time_week_7);
            }
            default:
                return DisplayUtils.getString(R.string.text_time_week_1);
        }
    }

}
