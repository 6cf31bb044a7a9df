package com.qualeza.sindex.model.brandNew.product;

import com.qualeza.sindex.model.common.ResourceBean;
import com.qualeza.sindex.model.common.ShareBean;

import java.util.List;

/**
 * Aggregate detail response: the shoe, deal records and per-size sale prices, related shoes,
 * second-hand requests, share data, an ad, and a related series or brand link. Both counts are
 * strings.
 */
public class ProductDetailRsp {

    public String deal_count;
    public List<ProductDealBean> deal_datas;
    public List<SkuSizeBean> sale_prices;
    public List<ItemSkuBean> related_shoes;
    public String second_hand_count;
    public List<RelatedSecondBean> second_hand_sale_requests;
    public ShareBean share_data;
    public ProductShoeBean shoe;
    public ResourceBean ad;
    public RelatedBean related_all;
}
