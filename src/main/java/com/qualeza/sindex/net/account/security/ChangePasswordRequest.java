/*
 * Changes the account password with a PUT to /api/my/password, sending the old and new passwords
 * as given. This class does no comparison, length or strength check, so callers must validate
 * before constructing it.
 */
package com.qualeza.sindex.net.account.security;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class ChangePasswordRequest extends BaseRequest<Void> {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/password";
        params.method = RequestMethod.PUT;
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
    }
}
