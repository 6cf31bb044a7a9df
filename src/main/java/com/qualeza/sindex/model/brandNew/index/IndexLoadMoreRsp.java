package com.qualeza.sindex.model.brandNew.index;

import com.qualeza.sindex.model.brandNew.product.ItemSkuBean;

import java.util.List;

/**
 * Response holding a list of ItemSkuBean entries in the shoes field.
 */
public class IndexLoadMoreRsp {

    public List<ItemSkuBean> shoes;
}
