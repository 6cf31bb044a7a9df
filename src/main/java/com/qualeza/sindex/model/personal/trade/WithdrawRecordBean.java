/*
 * Withdrawal entry: status is an int code, status_name its text, and time a string.
 */
package com.qualeza.sindex.model.personal.trade;

public class WithdrawRecordBean {
    public float amount;//":10,
    public int status;//":1,
    public String status_name;//":"待审核",
    public String time;//":"11-14 23:02"
    public String withdraw_deduction;
}
