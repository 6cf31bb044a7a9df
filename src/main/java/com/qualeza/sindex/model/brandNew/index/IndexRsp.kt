/*
 * Carries home data: series, shoe and banner lists plus one URL.
 */
package com.qualeza.sindex.model.brandNew.index

import com.qualeza.sindex.model.brandNew.product.ItemSkuBean

import java.io.Serializable

class IndexRsp: Serializable {
    /**
     * Lateinit lists throw if read before being set.
     */
    lateinit var series: List<SeriesBean> // 系列闪购
    var how_to_publish_url: String = "" // 如何发卖h5地址
    lateinit var shoes: List<ItemSkuBean> // 球鞋
    lateinit var banners: List<BannerBean>
}
