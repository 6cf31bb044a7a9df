/*
 * Process-wide collector that turns app exceptions and H5 or app error messages into ErrorRecord
 * objects and passes them to ErrorReportManager. init must run first: it stores the context and
 * app details and installs the list-backed cache in the manager, and until then every logging and
 * flush method returns without effect. Each logging call is posted to ThreadUtils, where a
 * throttle keyed on the throwable or the message filters repeats before the record is formatted
 * and saved. The uid and error URL set through the setters are copied into each record saved
 * afterwards.
 */
package com.ixlelor.errorreport;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixlelor.base.AppLogger;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.ThreadUtils;

import java.util.HashSet;

/**
 * 错误收集器（单例）：去重后交给 ErrorReportManager
 */
public class ErrorCollector {

    @SuppressLint("StaticFieldLeak")
    private static volatile ErrorCollector instance;

    private Context context;
    private String uid = "";
    private String errorUrl = "";
    private String appVersion = "";
    private String machineCode = "";
    private String channel = "0";
    // 节流：3秒窗口内超过5条后过滤重复错误
    private static final int THROTTLE_WINDOW_MS = 3000;
    private static final int THROTTLE_MAX_REPEATS = 5;
    /**
     * Throttle state belongs to the singleton, so it is process-wide; all reads and writes happen
     * inside the synchronized shouldRecord.
     */
    private volatile long lastReportTime = 0;
    private volatile int repeatCount = 0;
    private volatile HashSet<String> recentMessages = new HashSet<>();

    private static final String APP_TYPE = "paysdk";

    private ErrorCollector() {
    }

    public static ErrorCollector getInstance() {
        if (instance == null) {
            synchronized (ErrorCollector.class) {
                if (instance == null) {
                    instance = new ErrorCollector();
                }
            }
        }
        return instance;
    }

    /**
     * 节流判断：时间窗口内超过 N 条后过滤重复错误
     */
    private synchronized boolean shouldRecord(DedupeKey key) {
        long now = System.currentTimeMillis();
        // The first call opens a 3000 ms window, each later call inside it raises the count, and
        // once the count passes 5 a key already in the set is rejected while new keys pass. The
        // call that opens or resets a window does not add its key.
        if (lastReportTime == 0) {
            lastReportTime = now;
        } else if (now < lastReportTime + THROTTLE_WINDOW_MS) {
            repeatCount++;
            String mapKey = key.getKey();
            if (!recentMessages.add(mapKey) && repeatCount > THROTTLE_MAX_REPEATS) {
                return false;
            }
        } else {
            lastReportTime = now;
            repeatCount = 0;
            recentMessages.clear();
        }
        return true;
    }

    /**
     * 记录 Throwable 类型异常
     */
    private void logException(int bid, String errorMsg, int type, Throwable throwable, boolean asyncSend) {
        if (throwable == null) {
            return;
        }
        if (errorMsg == null) {
            errorMsg = "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] messages = throwable.getStackTrace();
        String result = throwable.toString();
        // Caps the caller's message at 2000 characters; the throwable text and the stack trace are
        // added in full.
        if (errorMsg.length() > 2000) {
            errorMsg = errorMsg.substring(0, 2000);
        }
        for (StackTraceElement stackTraceElement : messages) {
            stringBuilder.append("at  ").
                    append(stackTraceElement.getClassName()).
                    append(".").
                    append(stackTraceElement.getMethodName()).
                    append("(").append(stackTraceElement.getFileName()).
                    append(":").append(stackTraceElement.getLineNumber()).
                    append(")").
                    append("\n");
        }
        // Example: message "pay" with an IllegalStateException thrown in Foo.bar at Foo.java:12
        // gives "pay----java.lang.IllegalStateException\n--------at  Foo.bar(Foo.java:12)\n".
        result = errorMsg + "----" + result + "\n--------" + stringBuilder.toString();
        saveError(false, bid, result, type, asyncSend);
    }

    private void saveError(boolean isH5, int bid, String errMsg, int errorType, boolean asyncSend) {
        ErrorRecord model = new ErrorRecord();
        model.appType = APP_TYPE;
        model.appVersion = appVersion;
        model.channel = channel;
        model.errorUrl = errorUrl;
        model.machineCode = machineCode;
        model.uid = uid;
        model.platformChannel = isH5 ? "1" : "0";
        model.tag = "";
        model.errorCode = bid + "";
        model.errorType = errorType + "";
        // Every message is prefixed with the bundle id and app version in angle brackets, e.g.
        // "<bundle 1.0>" followed by the text.
        model.errorMsg = "<" + FqlPaySDK.getBundleId() + " " + FqlPaySDK.getAppVersionName() + ">" + errMsg;

        if (isH5) {
            //待上报H5的错误引入日志中心
            AppLogger.logDebug("H5_LOG", "WebError code:" + bid + errMsg);
        } else {
            //待上报的APP异常引入日志中心
            AppLogger.logDebug("APP_EXCEPTION_LOG" + bid, errMsg);
        }
        // The debug log line is written even without a context; only the save step needs one.
        if (context == null) return;
        ErrorReportManager.getInstance(context).saveReport(model, asyncSend);
    }

    public ErrorCollector init(Context context, String appVersion, String deviceId, String channel) {
        this.context = context;
        this.appVersion = appVersion;
        this.machineCode = deviceId;
        this.channel = channel;
        // Each init call installs a new cache object, but all of them share the one static list in
        // ErrorCacheStore.
        ErrorReportManager.getInstance(context).setCollector(ErrorCacheStore.getErrorCache());
        return this;
    }

    public void logError(int bid, String errorMsg, int type) {
        logError(false, bid, errorMsg, type, false);
    }

    public void logError(int bid, String errorMsg, int type, boolean asyncSend) {
        logError(false, bid, errorMsg, type, asyncSend);
    }

    public void logError(int bid, Throwable throwable, int type) {
        logThrowable(bid, throwable, "", type, false);
    }

    public void logError(int bid, Throwable throwable, int type, boolean asyncSend) {
        logThrowable(bid, throwable, "", type, asyncSend);
    }

    public void logThrowable(final int bid, final Throwable throwable, final String errorMsg, final int type, final boolean asyncSend) {
        if (context == null) return;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The throttle runs inside the posted task, so a dropped throwable costs no
                // formatting work.
                if (!shouldRecord(new ThrowableDedupeKey(throwable))) return;
                logException(bid, errorMsg, type, throwable, asyncSend);
            }
        });
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void logError(final boolean isH5, final int bid, final String errMsg, final int type) {
        logError(isH5, bid, errMsg, type, false);
    }

    public void logError(final boolean isH5, final int bid, final String errMsg, final int type, final boolean asyncSend) {
        if (context == null) return;
        // Capped at 2000 characters before posting, so the throttle key and the saved text both
        // use the capped form; null becomes "".
        final String cappedMsg = errMsg == null ? "" : (errMsg.length() > 2000 ? errMsg.substring(0, 2000) : errMsg);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!shouldRecord(new MessageDedupeKey(cappedMsg))) return;
                saveError(isH5, bid, cappedMsg, type, asyncSend);
            }
        });
    }

    public void flush() {
        if (context == null) return;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Uploads everything in the cache on the worker thread.
                ErrorReportManager.getInstance(context).flushCache();
            }
        });
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }
}
