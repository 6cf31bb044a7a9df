/*
 * Serializable holder for a package flag, an info text and a list of image URLs.
 */
package com.qualeza.sindex.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class UsedRequestBean implements Serializable {

    public boolean has_package;
    public String used_info;
    public ArrayList<String> image_urls;
}
