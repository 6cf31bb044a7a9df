/*
 * POSTs third-party login details to the oauth endpoint and parses the reply into UserOauthRsp.
 * Every field is nested under an oauth[...] bracket key, so the server gets them grouped under one
 * prefix.
 */
package com.qualeza.sindex.net.user;

import com.qualeza.sindex.model.user.UserOauthRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class OauthRequest extends BaseRequest<UserOauthRsp> {
    private String name;
    private String gender;
    private String uid;
    private String provider;
    private String token;
    private String avatorUrl;
    /**
     * A long that is sent as-is under oauth[expires_at]; no unit conversion or check happens here.
     */
    private long expiresAt;

    public OauthRequest(String name, String gender, String uid, String provider, String token, String avatorUrl, long expiresAt) {
        this.name = name;
        this.gender = gender;
        this.uid = uid;
        this.provider = provider;
        this.token = token;
        this.avatorUrl = avatorUrl;
        this.expiresAt = expiresAt;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/my/oauth";
        params.method = RequestMethod.POST;
        // All seven keys are put unconditionally, with no field checked before sending.
        params.put("oauth[name]", name);
        params.put("oauth[gender]", gender);
        params.put("oauth[uid]", uid);
        params.put("oauth[provider]", provider);
        params.put("oauth[token]", token);
        params.put("oauth[avator_url]", avatorUrl);
        params.put("oauth[expires_at]", expiresAt);
    }
}
