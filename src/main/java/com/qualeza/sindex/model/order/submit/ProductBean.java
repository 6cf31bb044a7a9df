/*
 * Describes the requested product when submitting an order: SKU image, name and code, size, used
 * info, prices as text, package flag, image URLs and shoe SKU id.
 */
package com.qualeza.sindex.model.order.submit;

import java.util.List;

public class ProductBean {
    public String id;
    public String sku_image_url;
    public String sku_name;
    public String deposit_price;
    public String sku_code;
    public String size;
    public String used_info;
    public String price;
    public boolean has_package;
    public List<String> image_urls;
    public String shoe_sku_id;
}
