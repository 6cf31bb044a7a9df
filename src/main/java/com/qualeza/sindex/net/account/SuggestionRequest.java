/*
 * Submits feedback text with a POST to /api/user_suggestions. The content is sent as given, with
 * no trimming or empty check, so any validation must happen before the request is constructed.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SuggestionRequest extends BaseRequest<Void> {
    private String content;

    public SuggestionRequest(String content) {
        this.content = content;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/user_suggestions";
        params.method = RequestMethod.POST;
        params.put("content", content);
    }
}
