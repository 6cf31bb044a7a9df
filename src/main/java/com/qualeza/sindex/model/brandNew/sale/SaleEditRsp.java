/*
 * Edit response: fee rate with int min and max service fee, the VIP flag, appraisal, package and
 * check fees each with an origin_ value, the sku, and its editable requests.
 */
package com.qualeza.sindex.model.brandNew.sale;

import java.util.List;

public class SaleEditRsp {

    public float service_fee_rate;
    public int min_service_fee;
    public int max_service_fee;
    public boolean is_vip;
    public float appraisal_fee;
    public float package_fee;
    public float check_fee;
    public float origin_appraisal_fee;
    public float origin_package_fee;
    public float origin_check_fee;

    public SaleShoeBean sku;
    public List<SaleEditBean> requests;


}
