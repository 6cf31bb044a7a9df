package com.qualeza.sindex.model.brandNew.index;

import java.io.Serializable;

/**
 * Serializable banner entry: id, title, image_url, url, and a resource_type with resource_id.
 */
public class BannerBean implements Serializable {

    public int id;
    public String resource_type;
    public int resource_id;
    public String title;
    public String image_url;
    public String url;
}
