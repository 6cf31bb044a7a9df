package com.qualeza.sindex.model.brandNew.product;

import java.util.List;

/**
 * Response with a records list, reusing ProductDealBean as deal_datas does.
 */
public class PurchaseHistoryRsp {
    public List<ProductDealBean> records;
}
