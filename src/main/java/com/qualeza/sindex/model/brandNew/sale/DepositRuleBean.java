package com.qualeza.sindex.model.brandNew.sale;

/**
 * One deposit tier: SaleInfoBean.getDepositPrice returns deposit for prices up to amount.
 */
public class DepositRuleBean {

    public float amount;
    public float deposit;

}
