/*
 * Accepts error reports as a bean, a message or a throwable, fills in the page URL and moves
 * dispatch off the main thread. Dispatch appends any throwable's stack trace to the description,
 * drops repeats through a throttle, formats the bean and writes the text to the error log. Each
 * public report method returns at once when reporting is disabled in the configuration. The
 * throttle state is static, so every caller in the process shares one window.
 */
package com.ixlelor.apm;

import android.os.Looper;
import android.text.TextUtils;

import com.ixlelor.base.AppLogger;
import com.ixlelor.report.PageContext;
import com.ixlelor.tools.DecimalUtils;
import com.ixlelor.tools.ThreadUtils;

import java.util.HashSet;

/**
 * 错误上报
 */

public class ErrorReport {
    //错误来源标识
    public static final String BUSINESS_ID_APP = "1000";
    public static final String BUSINESS_ID_WEB = "1001";
    public static final int DEFAULT_LIMIT = 10000;
    
    // 节流：限制重复错误上报
    private static final int THROTTLE_WINDOW_MS = 3000;   // 3秒窗口
    private static final int THROTTLE_MAX_REPEATS = 5;     // 窗口内超过5条后过滤重复错误
    /**
     * Start of the current throttle window in epoch milliseconds; zero means no report has been
     * seen yet.
     */
    private static volatile long lastReportTime = 0;
    private static volatile int repeatCount = 0;
    /**
     * Holds the first 50 characters of each description seen in the current window; it is only
     * touched inside the synchronized shouldReport.
     */
    private static volatile HashSet<String> recentMessages = new HashSet<>();

    //对throwable进行合并到desc中执行
    private static ErrorBean mergeThrowableIntoDesc(ErrorBean bean) {
        if (bean == null) return null;
        try {
            if (bean.throwable != null) {
                // The stack trace text is appended directly after any existing description, with
                // no separator; clearing throwable afterwards keeps a second merge from appending
                // it again.
                bean.errorDesc = TextUtils.isEmpty(bean.errorDesc)
                        ? DecimalUtils.stackTraceToString(bean.throwable)
                        : bean.errorDesc + DecimalUtils.stackTraceToString(bean.throwable);
                bean.throwable = null;
            }
            return bean;
        } catch (Throwable e) {
            AppLogger.logError("ErrorReport", "", e);
            // A null result makes shouldReport return false, so a failed merge drops the report.
            return null;
        }
    }

    public static void report(ErrorBean bean, final boolean async) {
        if (!ConfigManager.getInstance().reportConfig.enable) return;
        if (bean == null) return;
        // Read before any posting, so the URL is taken on the calling thread at call time.
        if (TextUtils.isEmpty(bean.pageUrl))
            bean.pageUrl = PageContext.getCurrentUrl();
        // 在主线程调用时，把 dispatch 交给 ThreadUtils 执行
        if (isMainThread()) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dispatch(bean, async);
                }
            });
        } else {
            dispatch(bean, async);
        }
    }

    private static void postTask(Runnable task) {
        ThreadUtils.post(task);
    }

    public static void report(int bid, String error, int type, boolean async) {
        report(BUSINESS_ID_APP, "" + bid, error, null, "" + type, async);
    }

    public static void report(int bid, Throwable throwable, int type, boolean async) {
        report(BUSINESS_ID_APP, "" + bid, throwable, null, "" + type, async);
    }

    public static void report(String businessId, String businessType, String desc, String extInfo, String apmType, boolean async) {
        if (!ConfigManager.getInstance().reportConfig.enable) return;
        if (TextUtils.isEmpty(desc)) return;
        ErrorBean errorBean = new ErrorBean();
        errorBean.errorType = apmType;
        errorBean.errorCode = businessType;
        errorBean.businessId = businessId;
        errorBean.errorDesc = desc;
        errorBean.extendMsg = extInfo;

        report(errorBean, async);
    }

    public static void report(String businessId, String businessType, Throwable throwable, String extInfo, String apmType, boolean async) {
        if (!ConfigManager.getInstance().reportConfig.enable) return;
        if (throwable == null) return;
        ErrorBean errorBean = new ErrorBean();
        errorBean.errorType = apmType;
        errorBean.errorCode = businessType;
        errorBean.businessId = businessId;
        errorBean.throwable = throwable;
        errorBean.extendMsg = extInfo;

        report(errorBean, async);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 节流判断：时间窗口内超过 N 条后过滤重复错误
     */
    private static synchronized boolean shouldReport(ErrorBean bean) {
        if (bean == null) return false;
        // The description falls back to extendMsg; a bean with neither is never reported.
        String desc = TextUtils.isEmpty(bean.errorDesc) ? bean.extendMsg : bean.errorDesc;
        if (TextUtils.isEmpty(desc)) return false;

        long now = System.currentTimeMillis();
        // The window has a fixed start: it opens at the first report and resets only when a report
        // arrives 3000 ms or more after that start. Example: the first call only stamps the time;
        // calls two to six inside the window raise repeatCount to 5 and pass; from the seventh on,
        // a call whose prefix is already in the set is dropped, while new prefixes still pass. The
        // message that opens or resets a window is not added to the set.
        if (lastReportTime == 0) {
            lastReportTime = now;
        } else if (now < lastReportTime + THROTTLE_WINDOW_MS) {
            repeatCount++;
            String prefix = desc.length() > 50 ? desc.substring(0, 50) : desc;
            if (!recentMessages.add(prefix) && repeatCount > THROTTLE_MAX_REPEATS) {
                return false;
            }
        } else {
            lastReportTime = now;
            repeatCount = 0;
            recentMessages.clear();
        }
        return true;
    }

    private static void dispatch(ErrorBean bean, boolean async) {
        bean = mergeThrowableIntoDesc(bean);
        if (!shouldReport(bean)) return;

        String text = ErrorFormatter.format(bean);
        if (text == null) return;
        ErrorLogWriter.write(5, text);
    }
}
