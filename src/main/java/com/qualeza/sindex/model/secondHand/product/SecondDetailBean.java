/*
 * Serializable detail of one second-hand listing: SKU identity, size and price as strings,
 * condition text, zip tie code and post link, cover and other image URLs, and a status code.
 */
package com.qualeza.sindex.model.secondHand.product;

import java.io.Serializable;
import java.util.List;

public class SecondDetailBean implements Serializable {

    public int id;
    public String sku_id;
    public String sku_code;
    public String sku_name;
    public String sku_image_url;
    public String size;
    public String price;
    public String used_info;
    public String zip_tie_code;
    public String zip_tie_post_link;
    public String cover_image_url;
    public int status;
    public List<String> image_urls;
    public boolean has_package;//是否原包装
}
