/*
 * Product search result: SKU items plus one ad resource.
 */
package com.qualeza.sindex.model.search;

import com.qualeza.sindex.model.brandNew.product.ItemSkuBean;
import com.qualeza.sindex.model.common.ResourceBean;

import java.util.List;

public class ProductRspBean {

    /**
     * Search-kind codes: 0 for keyword, 1 for series id, 2 for brand id.
     */
    public static final int KEYWORD = 0;
    public static final int SERIES_ID = 1;
    public static final int BRAND_ID = 2;
    public List<ItemSkuBean> datas;
    public ResourceBean ad_data;

}
