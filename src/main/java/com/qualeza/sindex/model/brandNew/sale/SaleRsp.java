package com.qualeza.sindex.model.brandNew.sale;

import java.util.List;

/**
 * Sale form response: fee rate and float bounds, VIP flag, appraisal, package and check fees with
 * origin_ values, the shoe with its size prices, quantity and price limits, deposit_rule tiers,
 * tips and a seller rule url.
 */
public class SaleRsp {

    public String tips;

    public float service_fee_rate;
    public float min_service_fee;
    public float max_service_fee;
    public boolean is_vip;
    public float appraisal_fee;
    public float package_fee;
    public float check_fee;
    public float origin_appraisal_fee;
    public float origin_package_fee;
    public float origin_check_fee;
    public String cold_shoe_id;
    public String seller_rule_url;
    public SaleShoeBean shoe;
    public int max_quantity;

    public int max_price;
    public int min_price;

    public List<DepositRuleBean> deposit_rule;

}
