package com.qualeza.sindex.model.brandNew.sale;

/**
 * Pairs a name string with an int drawable resource id.
 */
public class ImageStencilBean {
    public String name;
    public int drawableResId;
}
