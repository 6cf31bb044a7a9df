/*
 * Requests /api/my/profile with no parameters or method change. The reply parses into ProfileRsp
 * through the type argument.
 */
package com.qualeza.sindex.net.account;

import com.qualeza.sindex.model.personal.index.ProfileRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * Loads the signed-in user's profile, balances and message counts.
 */
public class ProfileRequest extends BaseRequest<ProfileRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/profile";
    }
}
