/*
 * Creates or updates a delivery address by POSTing an AddressBean's fields to /api/my/addresses.
 * Each field goes under a delivery_address[...] key. An id of 0 marks a new address, so the id key
 * is omitted and only the address fields are sent.
 */
package com.qualeza.sindex.net.account.address;

import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SaveAddressRequest extends BaseRequest<Void> {
    /**
     * The bean must be non-null, because configure reads its fields directly.
     */
    private AddressBean address;

    public SaveAddressRequest(AddressBean address) {
        this.address = address;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/addresses";
        params.method = RequestMethod.POST;

        // An id is only sent when updating an existing address
        if (address.id != 0) {
            params.put("delivery_address[id]", address.id);
        }

        params.put("delivery_address[receiver_first_name]", address.receiver_first_name);
        params.put("delivery_address[receiver_last_name]", address.receiver_last_name);
        params.put("delivery_address[province]", address.province);
        params.put("delivery_address[city]", address.city);
        params.put("delivery_address[district]", address.district);
        params.put("delivery_address[address]", address.address);
        params.put("delivery_address[cellphone]", address.cellphone);
        // The boolean is sent as the string "1" or "0". For example, is_default true yields
        // delivery_address[is_default]=1.
        params.put("delivery_address[is_default]", address.is_default ? "1" : "0");
    }
}
