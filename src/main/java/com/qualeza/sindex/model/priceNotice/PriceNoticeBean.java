/*
 * Price alert for one SKU size: current and notice prices are strings, and status is an int code.
 */
package com.qualeza.sindex.model.priceNotice;

public class PriceNoticeBean {

    public int id;
    public int sku_id;
    public String sku_image_url;
    public String sku_name;
    public String size;
    public String current_price;
    public String notice_price;
    public int status;
}
