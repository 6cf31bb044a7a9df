package com.qualeza.sindex.model.brandNew.product;

/**
 * Related group reference by type, id and name; TYPE_SERIES and TYPE_BRAND are the type strings.
 */
public class RelatedBean {
    public String type;
    public String id;
    public String name;

    public final static String TYPE_SERIES = "series";
    public final static String TYPE_BRAND = "brand";

}
