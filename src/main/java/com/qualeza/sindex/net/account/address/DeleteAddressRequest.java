/*
 * Deletes one saved address by POSTing its id to /api/my/addresses/v2_destroy instead of using a
 * DELETE method. The id is sent as given, with no check that it is positive.
 */
package com.qualeza.sindex.net.account.address;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class DeleteAddressRequest extends BaseRequest<Void> {
    private int addressId;

    public DeleteAddressRequest(int addressId) {
        this.addressId = addressId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/addresses/v2_destroy";
        params.method = RequestMethod.POST;
        params.put("id", addressId);
    }
}
