package com.qualeza.sindex.model;

import java.io.Serializable;

/**
 * Serializable holder of an image with title, url and a resourceable_type/resourceable_id pair.
 */
public class SplashImageRsp implements Serializable {

    public String image;
    public String url;
    public String title;
    public String resourceable_type;
    public int resourceable_id;
}
