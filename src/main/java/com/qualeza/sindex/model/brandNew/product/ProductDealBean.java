/*
 * Deal record with string time, price and size; viewType holds TYPE_DEFAULT or TYPE_RECENTLY.
 */
package com.qualeza.sindex.model.brandNew.product;

public class ProductDealBean {

    public int id;
    public String time;
    public String price;
    public String size;
    public int viewType;// 0 默认  1 近期成交

    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_RECENTLY = 1;
}
