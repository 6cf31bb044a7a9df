package com.qualeza.sindex.model.brandNew.product;

import com.qualeza.sindex.model.common.ImageBean;

import java.util.List;

/**
 * Product header data: string id, price, code and launch_date, one image_url and an images list of
 * ImageBean.
 */
public class ProductShoeBean {

    public String id;
    public String name;
    public String launch_date;
    public String price;
    public String code;
    public String weihua_mark;
    public boolean support_ixlelor;
    public String image_url;
    public List<ImageBean> images;
}
