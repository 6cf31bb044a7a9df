/*
 * Gathers what the order submission needs: seller address, requested product, service list, tips
 * and links, buyer express fee, coupons and ad data.
 */
package com.qualeza.sindex.model.order.submit;

import com.qualeza.sindex.model.common.ResourceBean;
import com.qualeza.sindex.model.personal.CouponBean;
import com.qualeza.sindex.model.personal.address.AddressBean;

import java.util.List;

public class SubmitOrderRsp {
    public AddressBean address;                         //卖家地址
    public ProductBean request;                         //商品请求
    public List<ServicesBean> services;                 //服务列表
    public String tips;                                 //文本提示
    public String clean_service_url;                    //清洁服务链接
    public String zip_tie_post_link;                    //拉链包链接
    public String zip_tie_code;
    /**
     * The fee arrives as text, so parse it before adding it to service prices, which are floats.
     */
    public String buyer_express_fee;                    //邮费
    public List<CouponBean> coupons;                    //优惠券
    public String buyer_rule_url;                       //运费条款
    /**
     * Same ResourceBean type that OrderDetailRsp uses for its ad_data.
     */
    public ResourceBean ad_data;
}
