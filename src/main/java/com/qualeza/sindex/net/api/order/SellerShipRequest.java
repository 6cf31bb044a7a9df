/*
 * Records that the seller has shipped an order. The order id builds the path, and the express
 * number and address id are POSTed as form values.
 */
package com.qualeza.sindex.net.api.order;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

public class SellerShipRequest extends BaseRequest<Void> {
    private int orderId;
    private String expressNumber;
    private String addressId;

    public SellerShipRequest(int orderId, String expressNumber, String addressId) {
        this.orderId = orderId;
        this.expressNumber = expressNumber;
        this.addressId = addressId;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/shoe_orders/" + orderId + "/seller_ship";
        params.method = RequestMethod.POST;
        // Both strings are sent as given, without the emptiness checks CreateOrderRequest applies
        // to its optional fields.
        params.put("express_number", expressNumber);
        params.put("address_id", addressId);
    }
}
