/*
 * Account fields like LoginBean, plus a description and a VIP flag.
 */
package com.qualeza.sindex.model.user;

public class UserAccountBean {

    public int id;
    public String nick_name;
    public String phone;
    public String avator_url;
    public String description;
    public boolean is_vip;
}
