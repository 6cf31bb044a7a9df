/*
 * One record with a title, a time string and a float amount.
 */
package com.qualeza.sindex.model.personal.trade;

//收入记录
public class TradeRecordRsp {


    public String title;
    public String time;
    public float amount;
}
