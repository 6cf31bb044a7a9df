package com.qualeza.sindex.model.brandNew.index;

import java.io.Serializable;

/**
 * Serializable series holder whose three fields, id, image and name, are all strings.
 */
public class SeriesBean implements Serializable {

    public String series_id;
    public String series_image;
    public String series_name;
}
