/*
 * Holds one category entry (id, brand id, name, image URL and hot flag) plus the viewType and
 * headName fields used for list display.
 */
package com.qualeza.sindex.model.category;

public class CategoryBean {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEAD = 1;

    public int id;
    public int brand_id;
    public String name;
    public String image_url;
    public boolean is_hot;
    // 下同，自定义字段
    public int viewType;
    public String headName;
}
