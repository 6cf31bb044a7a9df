/*
 * Serializable holder for one image URL. createBeans wraps each string of a list in its own bean,
 * keeping the order, so the list can travel in an Intent or a fragment Bundle.
 */
package com.qualeza.sindex.photoBrower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBean implements Serializable {

    private String imageUrl;

    /**
     * An empty list gives an empty ArrayList, and a null element becomes a bean with a null URL.
     */
    public static ArrayList<ImageBean> createBeans(List<String> imageUrls, String Referer) {
        ArrayList<ImageBean> imageBeanList = new ArrayList<>();
        for (String imageUrl : imageUrls) {
            ImageBean imageBean = new ImageBean();
            imageBean.setImageUrl(imageUrl);
            imageBean.setReferer(Referer);
            imageBeanList.add(imageBean);
        }
        return imageBeanList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setReferer(String Referer) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

    }

}
