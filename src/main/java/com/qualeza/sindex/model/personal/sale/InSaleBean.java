/*
 * Sale or purchase list item: status and kind are int codes whose display text comes separately in
 * status_name and kind_name, and size, price and count are strings.
 */
package com.qualeza.sindex.model.personal.sale;

/**
 * 售卖收购在售，待收货
 */
public class InSaleBean {
    public int sku_id;//":19,
    public int status;// 5
    public int kind;// 2
    public String sku_name;//":"AJ1 ROYALE TR BLACK KITH",
    public String status_name;//":"待验货",
    public String kind_name;//":"官方收购",
    public String sku_image_url;//":"/images/products/images/000/000/019/original/ba2c4d21.png?1537338959",
    public String zip_tie_code;//":"其他渠道",
    public String size;//":"44.5",
    public String price;//":"￥15000",
    public String count;//": "1"
    public String request_ids;
    public String updated_at;
}
