package com.qualeza.sindex.model.personal.sale;

/**
 * 个人中心->交易记录
 */
public class SaleOrderBean {
    public int id;//":5,
    public int status;//":2,
    public String status_name;//":"正在清分",
    public int sale_kind;//":1,
    public String sale_kind_name;//":"寄卖代售",
    public String sku_name;//":"AJ4 RETRO 'WHITE OREO' - 2017",
    public String sku_image_url;//":"/images/products/images/000/000/105/original/AJ4.png?1536917929",
    public String zip_tie_code;//":"AJ4 RETRO 'WHITE OREO' - 2017",
    public String size;//":"44",
    /**
     * Price is display text with the sign and four decimals, e.g. "￥1222.0000".
     */
    public String price;//":"￥1222.0000"
}
