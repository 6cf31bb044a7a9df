/*
 * Holds the full detail of one order for either role: SKU, size and codes, order number and
 * creation time, amounts and fees with their origin values, flow entries, cleaning services, three
 * addresses, payment data and status.
 */
package com.qualeza.sindex.model.order.detail;

import com.qualeza.sindex.model.common.ResourceBean;
import com.qualeza.sindex.model.order.submit.ServicesBean;

import java.util.List;

public class OrderDetailRsp {

    public static final int KIND_NEW = 0;           // 类型(0:新货,2:二手货)
    public static final int KIND_SECOND = 2;        // 类型(0:新货,2:二手货)
    /**
     * role is a String, so compare it with equals against these constants, not with ==.
     */
    public static final String ROLE_BUYER = "buyer";    // 角色（买家、卖家）
    public static final String ROLE_SELLER = "seller";  // 角色（买家、卖家）

    public int sku_id;
    public String sku_name;
    public String sku_image_url;
    public String cover_image_url;
    public String sku_code;
    public String sku_size;
    public String request_used_info;
    public String order_number;
    public String order_created_at;
    public int kind;
    public String role;
    /**
     * Amounts mix String and float types: the string fields need parsing before arithmetic, and
     * the float ones carry binary rounding, e.g. 0.1f is not exactly 0.1.
     */
    public String deposit_amount;
    public String total_amount;
    public String amount;
    public float transfer_service_amount;
    public String buyer_express_fee;
    /**
     * Appraisal, package and check fees each pair a charged float with an origin_ float, so the
     * charged and original values can be compared.
     */
    public float appraisal_fee;
    public float origin_appraisal_fee;
    public float package_fee;
    public float origin_package_fee;
    public float check_fee;
    public float origin_check_fee;
    public float technical_fee_rate;
    public float service_fee_rate;
    public String get_amount;
    public String package_require;
    public float coupon_amount;
    public boolean request_has_package;
    /**
     * Ordered flow entries; each TrackBean derives its own view type from its type string.
     */
    public List<TrackBean> flow_datas;
    public List<ServicesBean> clean_services;
    public String service_amount;
    public List<String> request_images;
    public String zip_tie_code;
    public String zip_tie_post_link;
    /**
     * Three separate address objects; any one missing from the data stays null.
     */
    public OrderAddressBean receiver_address;
    public OrderAddressBean ship_address;
    public OrderAddressBean return_address;
    public String tips;
    public PayDataBean pay_data;
    public int status;
    public String status_name;
    public float technical_service_amount;
    public boolean support_ixlelor;
    /**
     * Same ResourceBean type that SubmitOrderRsp uses for its ad_data.
     */
    public ResourceBean ad_data;

}
