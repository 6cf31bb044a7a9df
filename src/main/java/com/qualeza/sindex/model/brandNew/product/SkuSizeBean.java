package com.qualeza.sindex.model.brandNew.product;

/**
 * Per-size price entry with request_id and zip_tie, plus an isChecked flag.
 */
public class SkuSizeBean {

    public int id;
    public String size;
    public String price;
    public int request_id;
    public boolean zip_tie;
    public boolean isChecked;
}
