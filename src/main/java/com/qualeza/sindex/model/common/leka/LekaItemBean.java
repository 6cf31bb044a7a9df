/*
 * Describes one repayment option: payment and fee amounts kept as strings, a float
 * handle_fee_ratio, mark and tag labels, and the isCheck flag.
 */
package com.qualeza.sindex.model.common.leka;

public class LekaItemBean {
    public String fq_num;
    public String mon_pay;
    public String total_repay_fee;
    public String mon_handle_fee;
    public float handle_fee_ratio;
    public String less_handle_fee;
    public String mark;
    public String tag;
    // 下同，自定义字段
    public boolean isCheck;

}
