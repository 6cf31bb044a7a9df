package com.qualeza.sindex.model.brandNew.sale;

import com.qualeza.sindex.model.common.ImageBean;

import java.util.List;

/**
 * State of one existing sale request as listed in SaleEditRsp.requests. It has an int price with
 * string day, size and deposit_price, and it also carries the three service fee amounts, a min/max
 * price range, images and used_info, and the has_package and kind fields.
 */
public class SaleEditBean {

    public final static int DEFAULT_VALUES = 0;// 初始值
    public final static int MIN_VALUES = 1;// 最小值
    public final static int MAX_DAY = 100;// 最大天数

    public int price;
    public boolean zip_tie;
    public String income_amount;
    public String min_expired_at;

    /**
     * day is a string here, whereas SaleInfoBean stores it as an int.
     */
    public String day;
    public String size;
    public String deposit_price;
    public String cover_image_url;
    public int max_days;
    public int quantity;
    public float service_amount;
    public float finance_service_amount;
    public float technical_service_amount;
    public float technical_fee_rate;

    public int min_price;
    public int max_price;

    public String used_info;
    public List<ImageBean> images;

    public boolean has_package;
    public String request_ids;
    public int kind;

}
