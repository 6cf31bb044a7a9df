/*
 * Second-hand list item; id, size and price are all strings.
 */
package com.qualeza.sindex.model.secondHand.product;

public class SecondProductBean {

    public String id;
    public String sku_name;
    public String zip_tie_code;
    public String sku_image_url;
    public String size;
    public String price;
}
