/*
 * Holds what payment needs: account balance and total cost, installment amounts and quotas, three
 * lists of repayment options, and the enabled pay ways as integer codes.
 */
package com.qualeza.sindex.model.order.detail;

import com.qualeza.sindex.model.common.leka.LekaItemBean;

import java.util.List;

public class OrderPayRsp {

    public float account_balance; // 用户账户余额
    public float total_cost; // 需支付总费用
    public String fql_dspt;
    public String weihua_message;
    public boolean support_ixlelor;
    public float quota_amount;
    public float ixlelor_total_cost;
    public float fql_remain_amount; // 需用分期乐支付金额
    public List<LekaItemBean> fql_repayments;
    public List<LekaItemBean> wei_hua_repayments;
    public List<LekaItemBean> china_ums_repayments;
    public List<Integer> pay_way_enabled;


}
