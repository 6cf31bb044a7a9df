/*
 * Service user shown by numeric id, nickname and avatar URL.
 */
package com.qualeza.sindex.model.personal.index;

public class ServiceUserBean {
    public int id;//":338,
    public String nick_name;
    public String avator_url;
}
