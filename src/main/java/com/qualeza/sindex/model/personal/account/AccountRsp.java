/*
 * Summarizes the account: total, remaining and frozen amounts as text, Alipay account details, and
 * nested bill and credit data.
 */
package com.qualeza.sindex.model.personal.account;

public class AccountRsp {
    public String total_amount;
    public String remain_amount;
    public String freeze_amount;
    public boolean support_ixlelor;
    public String alipay_account;
    public String alipay_name;
    public BillBean bill;
    public CreditBean credit;
}
