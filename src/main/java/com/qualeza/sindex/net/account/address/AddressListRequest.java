/*
 * Fetches the user's saved delivery addresses as a list of AddressBean from the same path that
 * SaveAddressRequest POSTs to. No paging or filter parameters are sent.
 */
package com.qualeza.sindex.net.account.address;

import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

import java.util.List;

public class AddressListRequest extends BaseRequest<List<AddressBean>> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/addresses";
    }
}
