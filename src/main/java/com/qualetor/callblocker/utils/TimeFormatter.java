/*
 * Formats timestamps and times of day for display and answers weekday and time-window questions.
 * Each call builds a new SimpleDateFormat. Most methods take their locale from
 * BlockerApplication.language, while formatRelativeTime uses AppPrefs.getLanguageSwitch and takes
 * its unit words from the languageContext resources. isInTimeRange checks the current wall-clock
 * time against an hour-and-minute window, including windows that wrap past midnight.
 */
package com.qualetor.callblocker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Methods to format date and time
 */
public class TimeFormatter {

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long millis) {

        // The pattern is fixed and uses the English locale, so digits and layout do not change
        // with the app language; the time zone is the device default.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date resultDate = new Date(millis);
        return dateFormat.format(resultDate);
    }

    public static String formatRelativeTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM", new Locale(AppPrefs.getLanguageSwitch()));
        SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd-yyyy", new Locale(AppPrefs.getLanguageSwitch()));

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        if (date == null) {
            return null;
        }
        // A future date gives a negative duration. It then fails every "greater than" test below
        // and, if it is in the current calendar year, ends as "1 mins".
        long durationInMillis = System.currentTimeMillis() - date.getTime();
        // Dates more than 372 days old, or in a different calendar year from now, use the full
        // MM-dd-yyyy form.
        if (durationInMillis > DateUtils.DAY_IN_MILLIS * 372) {
            return mFormat.format(date);
        }
        if (!yearFormat.format(date).equals(yearFormat.format(new Date())))
            return mFormat.format(date);
        // Integer division truncates the count. For example, 3 days 5 hours ago gives "3 days", 90
        // minutes ago gives "1 hours", and exactly one day ago (not more than DAY_IN_MILLIS) falls
        // through to "24 hours".
        if (durationInMillis > DateUtils.DAY_IN_MILLIS * 7) {
            return format.format(date);
        } else if (durationInMillis > DateUtils.DAY_IN_MILLIS && durationInMillis <= DateUtils.DAY_IN_MILLIS * 7) {
            return durationInMillis / DateUtils.DAY_IN_MILLIS + " " + BlockerApplication.getInstance().languageContext.getResources().getString(R.string.days);
        }
        if (durationInMillis > DateUtils.HOUR_IN_MILLIS) {
            return durationInMillis / DateUtils.HOUR_IN_MILLIS + " " + BlockerApplication.getInstance().languageContext.getResources().getString(R.string.hours);
        } else if (durationInMillis > DateUtils.MINUTE_IN_MILLIS) {
            return durationInMillis / DateUtils.MINUTE_IN_MILLIS + " " + BlockerApplication.getInstance().languageContext.getResources().getString(R.string.mins);
        }
        // Reached for durations of one minute or less, including future dates, so the smallest
        // output is always "1 mins".
        return "1 " + BlockerApplication.getInstance().languageContext.getResources().getString(R.string.mins);
    }

    public static String formatTime(Date date) {
        return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, new Locale(BlockerApplication.getInstance().language)).format(date);
    }

    public static String formatDate(Date date) {
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT,
                new Locale(BlockerApplication.getInstance().language)).format(date);
    }

    public static String formatDateAndTime(Date date) {
        return SimpleDateFormat.getDateTimeInstance(
                SimpleDateFormat.SHORT, SimpleDateFormat.SHORT,
                new Locale(BlockerApplication.getInstance().language)).format(date);
    }

    public static String formatTimeOfDay(int hour, int minute) {
        // Only the hour and minute are changed on today's calendar; the other fields keep their
        // current values and do not show in the SHORT time format.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return SimpleDateFormat
                .getTimeInstance(
                        SimpleDateFormat.SHORT,
                        new Locale(BlockerApplication.getInstance().language))
                .format(cal.getTime());
    }

    public static Weekday getWeekday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Weekday weekday = null;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday to 0
        // and Saturday to 6.
        switch (cal.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                weekday = Weekday.SUNDAY;
                break;
            case 1:
                weekday = Weekday.MONDAY;
                break;
            case 2:
                weekday = Weekday.TUESDAY;
                break;
            case 3:
                weekday = Weekday.WEDNESDAY;
                break;
            case 4:
                weekday = Weekday.THURSDAY;
                break;
            case 5:
                weekday = Weekday.FRIDAY;
                break;
            case 6:
                weekday = Weekday.SATURDAY;
                break;
        }

        return weekday;
    }

    /**
     * The numbering differs from getWeekday: here 1 is Monday and 7 is Sunday, and any other
     * value, including 0, returns null.
     */
    public static String getWeekdayName(int weekDay) {
        switch (weekDay) {
            case 1:
                return Weekday.MONDAY.getDisplayName();
            case 2:
                return Weekday.TUESDAY.getDisplayName();
            case 3:
                return Weekday.WEDNESDAY.getDisplayName();
            case 4:
                return Weekday.THURSDAY.getDisplayName();
            case 5:
                return Weekday.FRIDAY.getDisplayName();
            case 6:
                return Weekday.SATURDAY.getDisplayName();
            case 7:
                return Weekday.SUNDAY.getDisplayName();
        }

        return null;
    }

    /**
     * Start and end take today's date and the current seconds, with only hour and minute replaced,
     * and both bounds are inclusive. At 08:00:30 a window starting at 08:00 therefore already
     * counts as started.
     */
    public static boolean isInTimeRange(int starthour, int startminute, int endhour, int endminute) {
        long now = System.currentTimeMillis();

        Time nowTime = new Time();
        nowTime.set(now);

        Time startTime = new Time();
        startTime.set(now);
        startTime.hour = starthour;
        startTime.minute = startminute;

        Time endTime = new Time();
        endTime.set(now);
        endTime.hour = endhour;
        endTime.minute = endminute;

        boolean result = false;
        // When start is not before end, including equal times, the window is treated as wrapping
        // past midnight. For example, 08:00 to 08:00 accepts every time of day.
        if (startTime.before(endTime)) {
            if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
                result = true;
            }
        } else {
            // range spans midnight: start from yesterday's start time
            startTime.set(startTime.toMillis(true) - DateUtils.DAY_IN_MILLIS);
            // For 22:00 to 06:00 at 05:00, yesterday 22:00 <= 05:00 <= 06:00 gives true; at 23:30
            // this test fails, because 23:30 is after 06:00.
            if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
                result = true;
            }
            // Moving start back to today's time covers the evening part. At 23:30 in a 22:00 to
            // 06:00 window, 23:30 is not before 22:00, so the result is true.
            startTime.set(startTime.toMillis(true) + DateUtils.DAY_IN_MILLIS);
            if (!nowTime.before(startTime)) {
                result = true;
            }
        }

        return result;
    }

    public static boolean is24HourFormat(final Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
