package com.qualeza.sindex.model.secondHand.index;

/**
 * 二手首页-推荐在售
 */
public class RecommendBean {

    /**
     * Kept as a String even though the sample value is a number.
     */
    public String sale_request_id;//":295,
    public String sku_name;//":"AJ1 HIGH OG BLACK PATENT",
    public String image_url;//":"/images/products/images/000/000/008/original/16373a39.png?1537335822",
    public String size;//":"42",
    public String price;//":"￥1000"
}
