package com.qualeza.sindex.model.brandNew.product;

/**
 * Second-hand request summary: id, price, size, and the sku's name and image.
 */
public class RelatedSecondBean {

    public String id;
    public String price;
    public String size;
    public String sku_name;
    public String sku_image_url;
}
