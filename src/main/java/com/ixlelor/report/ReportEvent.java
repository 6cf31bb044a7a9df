package com.ixlelor.report;

import com.ixlelor.error.ErrorReporter;

import org.json.JSONObject;

/**
 * One user event. time is fixed when the object is constructed, but the page fields are read from
 * PageContext only when toJson runs.
 */
public class ReportEvent implements ReportItem {

    private int eventType;
    private String eventId;
    private String label;
    private JSONObject extendInfo;
    private long time;

    public ReportEvent(int eventType, String eventId) {
        this(eventType, eventId, null, null);
    }

    public ReportEvent(String eventId) {
        // The constructors that take no explicit type use event type 2.
        this(2, eventId, null, null);
    }

    /**
     * @param eventId        事件标识
     * @param extendInfo     延伸信息
     */
    public ReportEvent(int eventType, String eventId,
                       String label, JSONObject extendInfo) {
        this.eventType = eventType;
        this.eventId = eventId;
        this.label = label;
        this.extendInfo = extendInfo;
        this.time = System.currentTimeMillis();
    }

    public ReportEvent(String eventId, JSONObject extendInfo) {
        this(2, eventId, null, extendInfo);
    }

    public String getEventId() {
        return eventId;
    }


    @Override
    public JSONObject toJson() {
        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("event_type", eventType);
            itemJson.put("event_id", eventId);
            // With org.json, putting a null label or extendInfo leaves that key out of the JSON.
            itemJson.put("label", label);
            itemJson.put("extend_info", extendInfo);

            itemJson.put("page_type", PageContext.getPageType());
            itemJson.put("referer_event_id", PageContext.getRefererEventId());
            itemJson.put("url", PageContext.getCurrentUrl());
            itemJson.put("referer_url", PageContext.getRefererUrl());
            // Sent as GMT+8 text with milliseconds, not as epoch millis.
            itemJson.put("time", EventReporter.formatTime(time));

        } catch (Exception e) {
            ErrorReporter.report(90170001, e, 17);
        }
        return itemJson;
    }

    @Override
    public int getDataType() {
        // Always 2, whatever eventType is.
        return 2;
    }
}
