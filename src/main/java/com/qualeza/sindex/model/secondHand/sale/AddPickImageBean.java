/*
 * Turns picked images and an optional cover into an ordered list of cover-slot and image-slot
 * items for display, and maps such a list back to plain image strings.
 */
package com.qualeza.sindex.model.secondHand.sale;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPickImageBean {
    public static final int TYPE_CONVER = 0;
    public static final int TYPE_IMAGE = 1;
    public String image;
    public int viewType;

    public static List<AddPickImageBean> converData(List<String> images, String coverImage, boolean isAutoFirstAndCover) {
        List<AddPickImageBean> list = new ArrayList<>();
        // A non-empty cover always goes first as a TYPE_CONVER item; a null or empty cover is
        // skipped.
        if(!TextUtils.isEmpty(coverImage)){
            AddPickImageBean bean = new AddPickImageBean();
            bean.image = coverImage;
            bean.viewType = TYPE_CONVER;
            list.add(bean);
        }
        for (int i = 0; i < images.size(); i++) {
            AddPickImageBean bean = new AddPickImageBean();
            bean.image = images.get(i);
            //自动将image的第一个赋值值封面 (TYPE_CONVER)
            if(isAutoFirstAndCover && i== 0 && TextUtils.isEmpty(coverImage)){
                bean.viewType = TYPE_CONVER;
            }else {
                bean.viewType = TYPE_IMAGE;
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Keeps list order, so a cover item's image comes out first.
     */
    public static List<String> getImageList(List<AddPickImageBean> data) {
        List<String> images = new ArrayList<>();
        for (AddPickImageBean datum : data) {
            images.add(datum.image);
        }
        return images;
    }
}
