package com.qualeza.sindex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    //将秒级时间戳格式化为相对时间
    public static String formatRelativeTime(int _time) {
        // Widened before ×1000 so that large second values do not overflow int.
        long time = ((long) _time) * 1000L;
        long nowTime = System.currentTimeMillis();
        long timeDiff = nowTime - time;
        long timediffMin = timeDiff / 60;
        // Despite the names, sec holds minutes, min hours and hour days, each rounded up. E.g. 90
        // minutes ago gives min 2, so "2小时前".
        long sec = (long) Math.ceil(timediffMin / 1000.0F);
        long min = (long) Math.ceil(timediffMin / 60L / 1000.0F);
        long hour = (long) Math.ceil(timeDiff / 24L / 60L / 60L / 1000.0F);
        StringBuffer strResult = new StringBuffer();
        if (hour - 1L > 0L) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            strResult.append(formatter.format(new Date(time)));
        } else if (min - 1L > 0L) {
            if (min >= 24L)
                strResult.append("1天前");
            else
                strResult.append(min + "小时前");
        } else if (sec - 1L > 0L) {
            if (sec == 60L)
                strResult.append("1小时前");
            else
                strResult.append(sec + "分钟前");
        } else {
            // Future timestamps also end here.
            strResult.append("刚刚");
        }
        return strResult.toString();
    }
}
