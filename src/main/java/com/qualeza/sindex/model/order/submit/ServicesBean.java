/*
 * Describes one service with a name, formatted description and float price, plus the viewType and
 * isCheck fields.
 */
package com.qualeza.sindex.model.order.submit;

public class ServicesBean {
    public static final int TYPE_CHECK = 0;
    public static final int TYPE_TEXT = 1;

    public String id;
    public String name;
    public String formated_desc;
    public float price;
    // 下同，自定义字段
    public int viewType;
    public boolean isCheck;
}
