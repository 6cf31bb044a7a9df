/*
 * Method, URL, cache key and parameters that ApiCall turns into a query, form or multipart body.
 */
package com.qualeza.sindex.net;

import java.util.HashMap;
import java.util.Map;

/**
 * request 请求参数
 */
public class RequestParams {

    public RequestMethod method = RequestMethod.GET;//请求方式，默认 get

    public boolean multipart;

    private Map<String, Object> params;

    public RequestParams() {
        params = new HashMap<String, Object>();
    }

    Map<String, Object> getParams() {
        return params;
    }

    public String url;
    /**
     * Joined with url as url_cacheKey to form the DBCache key; an empty key means no caching.
     */
    public String cacheKey;

    public void put(String key, Object value) {
        params.put(key, value);
    }
}
