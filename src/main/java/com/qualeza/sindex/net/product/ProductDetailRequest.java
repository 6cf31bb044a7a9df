/*
 * Asks for one product's detail, parsed as ProductDetailRsp, at a path built from its id.
 */
package com.qualeza.sindex.net.product;

import com.qualeza.sindex.model.brandNew.product.ProductDetailRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

public class ProductDetailRequest extends BaseRequest<ProductDetailRsp> {

    private String        productId;

    public ProductDetailRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public void fillParams(RequestParams params) {
        // The id is joined in unescaped, so a null id gives a path that ends in null.
        params.url = "/api/shoes/" + productId;
    }
}
