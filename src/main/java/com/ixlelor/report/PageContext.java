package com.ixlelor.report;

/**
 * Holds the current and the previous event id and URL. Each setter moves the current value into
 * the referer slot. For example, setCurrentUrl("a") followed by setCurrentUrl("b") gives current
 * "b" and referer "a".
 */
public class PageContext   {

    public synchronized static String getRefererEventId() {
        return refererEventId;
    }

    public synchronized static void setEventId(String _eventId) {
        refererEventId = currentEventId;
        currentEventId = _eventId;
    }

    public synchronized static String getCurrentUrl() {
        return currentUrl;
    }

    public synchronized static void setCurrentUrl(String url) {
        refererUrl = currentUrl;
        currentUrl = url;
    }

    public synchronized static String getRefererUrl() {
        return refererUrl;
    }

    public static String getPageType() {
        return "h5";
    }

    private static String currentUrl;

    private static String currentEventId;

    private static String refererUrl;

    private static String refererEventId;
}
