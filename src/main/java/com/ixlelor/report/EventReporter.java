package com.ixlelor.report;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ixlelor.error.ErrorReporter;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseListener;
import com.ixlelor.tools.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    private static SimpleDateFormat dateFormat;

    /**
     * Formats epoch millis in GMT+8, e.g. 0 gives "1970-01-01 08:00:00.000".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time) {
        if (dateFormat == null) {
            synchronized (EventReporter.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                }
            }
        }
        // SimpleDateFormat is not thread-safe, and events are serialized on worker threads
        synchronized (EventReporter.class) {
            return dateFormat.format(new Date(time));
        }
    }

    /**
     * Creates the object when it is null and ignores an empty name. A put error is reported, not
     * thrown. Returns the object that was used.
     */
    public static JSONObject putJson(JSONObject jsonObject, String name, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        if (TextUtils.isEmpty(name)) {
            return jsonObject;
        }

        try {
            jsonObject.put(name, value);
        } catch (Exception e) {
            ErrorReporter.report(90170001, e, 17);
        }

        return jsonObject;
    }

    /**
     * 上报事件
     *
     * @param eventId    事件id
     * @param extendInfo 延伸信息
     */
    public static void reportEvent(String eventId, JSONObject extendInfo) {
        // Empty ids are dropped before PageContext changes, so the referer chain advances only for
        // reported events.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // The referer is updated on the caller's thread before the worker serializes the event.
        // Unless another report comes in between, referer_event_id is the previous event's id.
        PageContext.setEventId(eventId);
        postAsync(new ReportEvent(eventId, extendInfo));
    }

    /**
     * Puts all items into one record. data_type comes from the last item that produced JSON, so a
     * mixed batch is labelled by its final item.
     */
    private static void sendRecords(List<ReportItem> events) {
        if (events == null || events.size() == 0) {
            return;
        }

        try {
            int dataType = 0;

            JSONArray recordList = new JSONArray();
            for (ReportItem event : events) {
                if (event == null) {
                    continue;
                }

                JSONObject json = event.toJson();
                if (json != null) {
                    recordList.put(json);
                    dataType = event.getDataType();
                }
            }

            if (recordList.length() == 0) {
                return;
            }

            JSONObject recordObj = new JSONObject();
            recordObj.put("data_type", dataType);
            recordObj.put("record_list", recordList);

            JSONArray wrappedList = new JSONArray();
            wrappedList.put(recordObj);

            upload(wrappedList);

        } catch (JSONException e) {
            ErrorReporter.report(90170001, e, 17);
        }
    }

    /**
     * The response is not acted on, and callbacks stay off the main thread.
     */
    private static void upload(JSONArray dataList) {
        CommonReportScene scene = new CommonReportScene()
                .setDataList(dataList)
                .setPublic(ReportCommonParams.getPublicParams());

        RequestSubmitter.submit(new ResponseListener<CommonReportResult>() {
            @Override
            public boolean isObserveOnMain() {
                return false;
            }

            @Override
            public void onSuccess(CommonReportResult result) {
            }

            @Override
            public void onFailed(NetworkException e) {
                e.isResponseCodeOk();
            }
        }, scene, CommonReportResult.class);
    }

    /**
     * Null is ignored. Serialization and upload run on a ThreadUtils thread.
     */
    private static void postAsync(final ReportItem event) {
        if (event == null) {
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                sendSingle(event);
            }
        });
    }

    /**
     * Sends the payload [{"data_type": n, "record_list": [event]}]. Any exception is reported and
     * not rethrown.
     */
    private static void sendSingle(ReportItem event) {
        try {

            JSONObject json = event.toJson();
            if (json == null) {
                return;
            }

            JSONArray recordList = new JSONArray();
            recordList.put(json);

            JSONObject recordObj = new JSONObject();
            recordObj.put("data_type", event.getDataType());
            recordObj.put("record_list", recordList);

            JSONArray wrappedList = new JSONArray();
            wrappedList.put(recordObj);

            upload(wrappedList);

        } catch (Exception e) {
            ErrorReporter.report(90170001, e, 17);
        }
    }

}
