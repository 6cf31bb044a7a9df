/*
 * Posts to /api/baidu/idcard with the constructor's token, image and side under the keys
 * access_token, image and id_card_side. All three are put unchanged, with no encoding or check
 * here, so the caller supplies them ready to send. The reply parses into IdCardOcrRsp.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.model.personal.withdraw.IdCardOcrRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

/**
 * 百度身份证识别：凭据、Base64 图片、正反面（front/back）
 */
public class IdCardOcrRequest extends BaseRequest<IdCardOcrRsp> {
    private String token;
    private String image;
    private String side;

    public IdCardOcrRequest(String token, String image, String side) {
        this.token = token;
        this.image = image;
        this.side = side;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/baidu/idcard";
        params.method = RequestMethod.POST;
        params.put("access_token", token);
        params.put("image", image);
        params.put("id_card_side", side);
    }
}
