/*
 * Formats and parses dates with SimpleDateFormat in the default locale, or with Android DateUtils
 * when a Context is given for the user's locale. It also computes day and millisecond differences
 * and builds Chinese relative labels. Every pattern-based overload funnels into
 * getDateTimeStr(Date|long, pattern), which creates a new formatter per call, so no formatter
 * state is shared between threads. The email-style labels pick a branch from the whole-day
 * difference between the current clock and the target. They then combine time, weekday or date
 * strings from the other methods. The parsers return null when the input does not match.
 */
package cn.com.alravan.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeExtUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    /**
     * Formatting and parsing share these patterns, so output of getDateTimeStr(Date) parses back
     * with getDateTime(String) under the same default locale.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将指定时间转换为日期字符串，格式为：yyyy-MM-dd
     * @param date      时间
     * @return
     */
    public static String getDateStr(Date date) {
        return getDateTimeStr(date, DATE_PATTERN);
    }

    /**
     * 将指定毫秒数转换为日期字符串，格式为：yyyy-MM-dd
     * @param millis    毫秒数
     * @return
     */
    public static String getDateStr(long millis) {
        return getDateTimeStr(millis, DATE_PATTERN);
    }

    /**
     * 将指定毫秒数转换为日期字符串（本地化）
     * @param context
     * @param millis
     * @return
     */
    public static String getDateStr(Context context, long millis) {
        // Uses the device's locale and date conventions, so the text varies by user settings and
        // is not meant for parsing.
        return DateUtils.formatDateTime(context, millis,DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * 将指定时间转换为时间字符串，格式为：HH:mm:ss
     * @param date      时间
     * @return
     */
    public static String getTimeStr(Date date) {
        return getDateTimeStr(date, TIME_PATTERN);
    }

    /**
     * 将指定毫秒数转换为时间字符串，格式为：HH:mm:ss
     * @param millis    毫秒数
     * @return
     */
    public static String getTimeStr(long millis) {
        return getDateTimeStr(millis, TIME_PATTERN);
    }

    /**
     * FORMAT_NO_NOON and FORMAT_NO_MIDNIGHT keep 12:00 and 00:00 as digits instead of words in
     * 12-hour locales.
     */
    public static String getTimeStr(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT);
    }

    /**
     * 将指定时间转换为时间字符串，格式为：yyyy-MM-dd HH:mm:ss
     * @param date      时间
     * @return
     */
    public static String getDateTimeStr(Date date) {
        return getDateTimeStr(date, DATE_TIME_PATTERN);
    }

    /**
     * 将指定毫秒数转换为时间字符串，格式为：yyyy-MM-dd HH:mm:ss
     * @param millis    毫秒数
     * @return
     */
    public static String getDateTimeStr(long millis) {
        return getDateTimeStr(millis, DATE_TIME_PATTERN);
    }

    /**
     * Same localized time flags as getTimeStr(Context, long), plus a numeric rather than
     * spelled-out date.
     */
    public static String getDateTimeStr(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT
                        | DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * 将指定时间转换为时间字符串
     * @param date      时间
     * @return
     */
    public static String getDateTimeStr(Date date, String pattern) {
        // A null date yields an empty string rather than throwing, so callers can concatenate the
        // result directly.
        String dateStr = "";
        if (date == null) {
            return dateStr;
        }
        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one
        // across threads.
        DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        dateStr = format.format(date);

        return dateStr;
    }

    /**
     * 将指定毫秒数转换为时间字符串
     * @param millis    毫秒数
     * @return
     */
    public static String getDateTimeStr(long millis, String pattern) {
        // The millis are read in the default time zone, e.g. 0 with DATE_TIME_PATTERN under UTC+8
        // gives "1970-01-01 08:00:00".
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(c.getTime());
    }

    /**
     * 解析日期，日期格式为：yyyy-MM-dd
     * @param date
     * @return
     */
    public static Date getDate(String date) {
        Date datetime = null;
        try {
            DateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
            // A ParseException is caught and null is returned. The default lenient parsing rolls
            // "2020-02-30" over to 1 March, and text after a matched prefix is ignored.
            datetime = format.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }

    /**
     * 解析时间/日期，时间格式为：yyyy-MM-dd HH:mm:ss
     * @param datetime
     * @return
     */
    public static Date getDateTime(String datetime) {
        Date date = null;
        try {
            DateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
            // Same null-on-mismatch behaviour as getDate, but with both date and time required in
            // the input.
            date = format.parse(datetime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 解析时间/日期，时间格式为：指定格式
     * @param datetime
     * @return
     */
    public static Date getDateTime(String datetime, String pattern) {
        Date date = null;
        try {
            DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // The caller's pattern must match the input exactly as SimpleDateFormat expects,
            // otherwise null is returned.
            date = format.parse(datetime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取指定毫秒数指定间隔天数后的时间
     * @param millis        毫秒数
     * @param intervalDays  间隔天数（可为负数）
     * @return
     */
    public static Date getRelativeDate(long millis, int intervalDays) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Adding calendar days rolls over months and years, e.g. 31 January plus 1 gives 1
        // February. A negative count moves backwards, and the wall-clock time is kept across
        // daylight-saving changes.
        c.add(Calendar.DAY_OF_MONTH, intervalDays);
        return c.getTime();
    }

    /**
     * 获取指定日期为星期几
     * @param date
     * @return
     */
    public static String getDayOfWeek(Date date) {
        String dayofWeek = "";
        if (date == null) {
            return dayofWeek;
        }
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes weekDays,
        // which starts at Sunday; Monday gives 2, then 1, then 星期一.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        if (w > weekDays.length) {
            w = weekDays.length;
        }
        dayofWeek = weekDays[w];
        return dayofWeek;
    }

    public static String getDayOfWeek(Context context, long millis) {
        // The weekday name comes from the device locale, unlike the fixed Chinese names in
        // getDayOfWeek(Date).
        return DateUtils.formatDateTime(context,
                millis, DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * 计算两个日期相隔天数
     * @param date1
     * @param date2
     * @return
     */
    public static long getIntervalDays(Date date1, Date date2) {
        // A null on either side reports 0, the same result as two equal dates.
        if (date1 == null || date2 == null) {
            return 0L;
        }
        return getIntervalDays(date1.getTime(), date2.getTime());
    }

    /**
     * 计算两个日期相隔天数
     * @param dateMillis1
     * @param dateMillis2
     * @return
     */
    public static long getIntervalDays(long dateMillis1, long dateMillis2) {
        long millis = getIntervalMillis(dateMillis1, dateMillis2);
        // Truncates to whole 24-hour periods, not calendar days: 23:00 to 01:00 the next day is 2
        // hours and gives 0.
        return millis / (1000L * 60 * 60 * 24);
    }

    /**
     * 计算两个日期相隔毫秒数
     * @param dateMillis1
     * @param dateMillis2
     * @return
     */
    public static long getIntervalMillis(long dateMillis1, long dateMillis2) {
        // The difference is absolute, so the order of the arguments never changes the result.
        return Math.abs(dateMillis1 - dateMillis2);
    }

    /**
     * 计算当前时间和指定时间相隔的时长
     * @param targetMillis
     * @return
     */
    public static String getIntervalStr(long targetMillis) {
        // Compares the target with the current clock.
        long millis = new Date().getTime();
        return getIntervalStr(targetMillis, millis);
    }

    /**
     * 计算两个时间相隔的时长
     * @param dateMillis1
     * @param dateMillis2
     * @return
     */
    public static String getIntervalStr(long dateMillis1, long dateMillis2) {
        long millis = getIntervalMillis(dateMillis1, dateMillis2);
        final long minute = 1000L * 60;
        final long hour = minute * 60;
        final long day = hour * 24;
        final long week = day * 7;
        // The largest unit is checked first, with a month fixed at 31 days and a year at 365. For
        // example, 40 days gives 1月前, 30 days gives 4周前, 90 minutes gives 1小时前, and anything under
        // a minute gives 刚刚.
        final long month = day * 31;
        final long year = day * 365;
        if (millis >= year) {
            return (millis / year) + "年前";
        } else if (millis >= month) {
            return (millis / month) + "月前";
        } else if (millis >= week) {
            return (millis / week) + "周前";
        } else if (millis >= day) {
            return (millis / day) + "天前";
        } else if (millis >= hour) {
            return (millis / hour) + "小时前";
        } else if (millis >= minute) {
            return (millis / minute) + "分钟前";
        } else {
            return "刚刚";
        }
    }

    public static String getEmailDateStr(Date date) {
        String dateStr = "";
        if (date == null) {
            return dateStr;
        }
        // Positive values mean the date is in the past and negative values in the future. Division
        // truncates toward zero, so 30 hours ago gives 1 (昨天), while 20 hours ahead gives 0 (今天).
        long intervalDays = (new Date().getTime() - date.getTime()) / (1000L * 60 * 60 * 24);
        // From two days ahead to two days back, a day label is prefixed to the HH:mm time.
        if (intervalDays > -3 && intervalDays < 3) {
            String time = TimeExtUtils.getDateTimeStr(date, "HH:mm");
            switch ((int) intervalDays) {
                case -2:
                    dateStr = "后天 " + time;
                    break;
                case -1:
                    dateStr = "明天 " + time;
                    break;
                case 0:
                    dateStr = "今天 " + time;
                    break;
                case 1:
                    dateStr = "昨天 " + time;
                    break;
                case 2:
                    dateStr = "前天 " + time;
                    break;
                default:
                    dateStr = "今天 " + time;
                    break;
            }

        } else if (intervalDays > -8 && intervalDays < 8) {
            // From three to seven whole days away in either direction, the label is month/day plus
            // the Chinese weekday, e.g. "03/15(星期五)".
            String str1 = TimeExtUtils.getDateTimeStr(date, "MM/dd");
            String str2 = TimeExtUtils.getDayOfWeek(date);
            dateStr = str1 + "(" + str2 + ")";

        } else {
            // Anything further away shows the full year/month/day.
            dateStr = TimeExtUtils.getDateTimeStr(date, "yyyy/MM/dd");
        }
        return dateStr;
    }

    public static String getEmailDateStr(Context context, long millis) {
        // Uses the same day buckets as the Date overload, but every piece of text is localized
        // through DateUtils.
        long intervalDays = (new Date().getTime() - millis) / (1000L * 60 * 60 * 24);
        String dateStr = "";
        if (intervalDays > -3 && intervalDays < 3) {
            String time = getTimeStr(context, millis);
            switch ((int) intervalDays) {
                case -2:
                    dateStr = "后天 " + time;
                    break;

                case -1:
                    dateStr = "明天 " + time;
                    break;

                case 0:
                    dateStr = "今天 " + time;
                    break;

                case 1:
                    dateStr = "昨天 " + time;
                    break;

                case 2:
                    dateStr = "前天 " + time;
                    break;

                default:
                    dateStr = "今天 " + time;
                    break;
            }

        } else if (intervalDays > -8 && intervalDays < 8) {
            // FORMAT_NO_YEAR drops the year for the within-a-week case, as the MM/dd pattern does
            // in the Date overload.
            String date = DateUtils.formatDateTime(context, millis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
            String dayofWeek = getDayOfWeek(context, millis);
            dateStr = date + "(" + dayofWeek + ")";

        } else {
            // Beyond a week, the localized date from getDateStr(Context, long) is shown.
            dateStr = getDateStr(context, millis);
        }
        return dateStr;
    }

    public static boolean equalsTime(long millis1, long millis2) {
        // Compares the yyyy-MM-dd strings in the default time zone, so 00:01 and 23:59 on the same
        // day give true.
        return getDateStr(millis1).equals(getDateStr(millis2));
    }

}
