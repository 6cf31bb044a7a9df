/*
 * Models one entry in an order's flow; its type string decides which of the fields apply and maps
 * to an int view code.
 */
package com.qualeza.sindex.model.order.detail;

import java.util.List;

public class TrackBean {
    public static final int TYPE_TEXT = 0;      // 文本
    public static final int TYPE_EXPRESS = 1;   // 快递
    public static final int TYPE_DEFECT = 2;    // 瑕疵

    public static final String TEXT = "text";   // 文本
    public static final String EXPRESS = "express";   // 快递
    public static final String DEFECT = "flaw_confirm";  // 瑕疵

    public String type;
    // type : text
    public String text;
    // type : express
    public String express_url;
    // type : flaw_confirm
    public String confirm_content;
    public List<String> confirm_images;
    public String confirm_result;
    // 下同，自定义字段
    public String md;
    public String hm;

    /**
     * Maps the type string to a view code; unknown strings fall into default and so return
     * TYPE_TEXT, e.g. "note" gives 0, while a null type throws NullPointerException because
     * switching on a String needs its hashCode.
     */
    public int getViewType() {
        switch (type) {
            default:
            case TEXT:
                return TYPE_TEXT;
            case EXPRESS:
                return TYPE_EXPRESS;
            case DEFECT:
                return TYPE_DEFECT;
        }
    }
}
