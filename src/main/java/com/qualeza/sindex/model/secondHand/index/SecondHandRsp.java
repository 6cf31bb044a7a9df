/*
 * Second-hand home page: banners, product requests, brands, two recommendation lists that share
 * RecommendBean, fashion shoe entries that reuse BrandBean, size options, and a how-to-publish
 * URL.
 */
package com.qualeza.sindex.model.secondHand.index;

import com.qualeza.sindex.model.brandNew.index.BannerBean;
import com.qualeza.sindex.model.secondHand.product.SecondProductBean;
import com.qualeza.sindex.model.secondHand.product.SizesBean;

import java.util.List;

public class SecondHandRsp {

    public List<BannerBean> banners;
    public List<SecondProductBean> requests;
    public List<BrandBean> brands;
    public List<RecommendBean> recommend_requests;
    public List<RecommendBean> recommend_fashion_requests;
    public List<BrandBean> fashion_shoes;
    public List<SizesBean> sizes;
    public String how_to_publish_url;
}
