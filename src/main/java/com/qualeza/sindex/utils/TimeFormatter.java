/*
 * Turns a Unix timestamp in seconds into a short Chinese relative-time label, or into a yyyy-MM-dd
 * date in the default time zone when it is more than a day old.
 */
package com.qualeza.sindex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    //将秒级时间戳格式化为相对时间
    public static String formatRelativeTime(int _time) {
        long time = ((long) _time) * 1000L;
        long nowTime = System.currentTimeMillis();
        long timeDiff = nowTime - time;
        // timeDiff is in milliseconds; dividing by 60 here and by 1000 below yields minutes.
        long timediffMin = timeDiff / 60;
        // Each is rounded up. E.g. 90 minutes ago gives hours 2, so "2小时前".
        long minutes = (long) Math.ceil(timediffMin / 1000.0F);
        long hours = (long) Math.ceil(timediffMin / 60L / 1000.0F);
        long days = (long) Math.ceil(timeDiff / 24L / 60L / 60L / 1000.0F);
        StringBuffer strResult = new StringBuffer();
        // Each test needs its rounded-up count above 1. So 30 hours ago gives days 2 and a date,
        // while a future time gives counts of at most 0 and "刚刚".
        if (days - 1L > 0L) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            strResult.append(formatter.format(new Date(time)));
        } else if (hours - 1L > 0L) {
            if (hours >= 24L)
                strResult.append("1天前");
            else
                strResult.append(hours + "小时前");
        } else if (minutes - 1L > 0L) {
            if (minutes == 60L)
                strResult.append("1小时前");
            else
                strResult.append(minutes + "分钟前");
        } else {
            strResult.append("刚刚");
        }
        return strResult.toString();
    }
}
