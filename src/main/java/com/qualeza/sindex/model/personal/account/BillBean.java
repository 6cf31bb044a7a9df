/*
 * Holds one bill summary as strings: repay URL, year and month, overdue and unpaid amounts, repay
 * day and subtitle.
 */
package com.qualeza.sindex.model.personal.account;

public class BillBean {
    public String repay_url;
    public String year;
    public String month;
    public String max_overdue;
    public String total_un_repay_amount;
    public String user_repay_day;
    public String subtitle;
}
