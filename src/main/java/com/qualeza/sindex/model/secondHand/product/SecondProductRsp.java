/*
 * A shoe's product data, together with its second-hand items and size options.
 */
package com.qualeza.sindex.model.secondHand.product;

import com.qualeza.sindex.model.brandNew.product.ProductShoeBean;

import java.util.List;

public class SecondProductRsp {
    public ProductShoeBean shoe;
    public List<SecondProductBean> datas;
    public List<SizesBean> sizes;

}
