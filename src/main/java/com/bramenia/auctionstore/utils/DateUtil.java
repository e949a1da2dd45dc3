/*
 * Parses and formats "yyyy-MM-dd HH:mm:ss" strings into Dates, millisecond timestamps, time-of-day
 * parts, differences from a given Date and relative labels such as 3天前. An unparsable string is
 * read as the current time, so differences derived from it come out near zero.
 */
package com.bramenia.auctionstore.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    final static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // 将字符串转为Date对象，解析失败时返回当前时间
    public static Date string2datetime(String string) {
        try {
            // A new formatter is made per call, since SimpleDateFormat keeps parse state and isn't
            // thread-safe.
            return new SimpleDateFormat(DATETIME_FORMAT).parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public static long getTimestamp (String datetime) {
        return string2datetime(datetime).getTime();
    }

    public static long diff(String datetime, Date date2) {
        if (datetime == null) {
            return 0;
        }
        Date date = string2datetime(datetime);
        // Positive when datetime lies after date2; a null datetime gives 0.
        return date.getTime() - date2.getTime();
    }

    // 获取时间部分
    public static String getTime(String datetime) {
        if (datetime == null) {
            return "";
        }
        // Returns the text after the first space, i.e. the HH:mm:ss part; getTime with a length of
        // 5 then cuts that to HH:mm.
        return datetime.split(" ")[1];
    }

    public static String getTime(String datetime, int len) {
        return getTime(datetime).substring(0, len);
    }

    public static String fromNow (String datetime) {
        // Uses the absolute difference, so past and future times both get an "ago" label; e.g. 45
        // days gives 1月前, 400 days gives 1年前, 2 h 30 min gives 2小时前, and under a minute gives
        // 1分钟前.
        long diff = Math.abs(diff(datetime, new Date()));
        long days = diff / (1000 * 60 * 60 * 24);
        Log.i("DATE_UTIL", ""+days);
        long hours = (diff % (1000*60*60*24)) / (1000*60*60);
        long minutes = ((diff % (1000*60*60*24)) % (1000*60*60)) / (1000*60);
        if (days > 0) {
            // Months are counted as 30 days and years as 365, with years checked first.
            long months = days / 30;
            long years = days / 365;
            if (years > 0) {
                return years + "年前";
            } else if(months > 0) {
                return months + "月前";
            } else {
                return days + "天前";
            }
        } else {
            if (hours > 0) {
                return hours + "小时前";
            } else if (minutes > 0) {
                return minutes + "分钟前";
            } else {
                return "1分钟前";
            }
        }
    }
}
