/*
 * Saves size collections for one shoe. The shoe id is spliced into the URL path, and datas, a
 * single string built by the caller, is POSTed unchanged.
 */
package com.qualeza.sindex.net.api.collection;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 鞋款的尺码收藏
 */
public class SizeCollectRequest extends BaseRequest<Void> {
    private String shoeId;
    private String datas;

    public SizeCollectRequest(String shoeId, String datas) {
        this.shoeId = shoeId;
        this.datas = datas;
    }

    @Override
    public void configure(RequestParams params) {
        // A null shoeId would be concatenated as the text null in the path.
        params.url = "/api/shoes/" + shoeId + "/size_collect";
        params.method = RequestMethod.POST;
        params.put("datas", datas);
    }
}
