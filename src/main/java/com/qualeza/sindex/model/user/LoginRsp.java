/*
 * Wraps the user object that ApiCall rebuilds for sign-in and oauth responses.
 */
package com.qualeza.sindex.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRsp implements Serializable {

    @SerializedName("user")
    public LoginBean user;
}
