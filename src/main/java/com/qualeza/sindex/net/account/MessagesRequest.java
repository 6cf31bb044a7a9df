/*
 * Fetches one page of the user's messages as a list of MessageBean. The page number given to the
 * constructor is sent as the page parameter with no range check.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.MessageBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class MessagesRequest extends BaseRequest<List<MessageBean>> {
    private int page;

    public MessagesRequest(int page) {
        this.page = page;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/messages";
        params.put("page", page);
    }
}
