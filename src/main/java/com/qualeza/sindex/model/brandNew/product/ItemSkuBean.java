package com.qualeza.sindex.model.brandNew.product;

/**
 * Plain item holder; id, price and monthly_pay are strings, and support_ixlelor is its only
 * boolean.
 */
public class ItemSkuBean {

    public String id;
    public String name;
    public String price;
    public String monthly_pay;
    public boolean support_ixlelor;
    public String image_url;
    public String weihua_mark;
}
