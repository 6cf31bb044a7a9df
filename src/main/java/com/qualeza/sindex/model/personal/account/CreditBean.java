/*
 * Holds credit info: available credit and grant time, a lend flag, an integer new-user flag, tips
 * and agent.
 */
package com.qualeza.sindex.model.personal.account;

public class CreditBean {
    public String total_avl_credit;
    public String credit_grant_time;
    public boolean lend_money;
    public int new_user_flag;
    public String credit_tips;
    public String agent;
}
