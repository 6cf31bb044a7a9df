package com.qualeza.sindex.model.brandNew.sale;

import com.qualeza.sindex.model.brandNew.product.SkuSizeBean;

import java.util.List;

/**
 * Shoe summary shared by SaleRsp and SaleEditRsp: an int id, string prices and dates, a
 * size_price_data list of SkuSizeBean, and the appraise_package flag.
 */
public class SaleShoeBean {


    public int id;
    public String name;
    public String code;
    public String market_price;
    public String launch_price;
    public String image_url;
    public String launch_date;
    public List<SkuSizeBean> size_price_data;


    public boolean appraise_package;

}
