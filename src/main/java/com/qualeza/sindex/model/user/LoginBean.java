/*
 * User record filled from a response's user object; field names match the JSON keys.
 */
package com.qualeza.sindex.model.user;

import java.io.Serializable;

public class LoginBean implements Serializable {

    public int id;
    public String nick_name;
    public String phone;
    public String avator_url;
}
