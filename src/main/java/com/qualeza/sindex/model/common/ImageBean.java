/*
 * Holds an image id and its URL.
 */
package com.qualeza.sindex.model.common;

import com.google.gson.annotations.SerializedName;

public class ImageBean {
    public String id;
    /**
     * Gson accepts either the image or the image_url key when reading, and writes the value back
     * as image.
     */
    @SerializedName(value = "image", alternate = "image_url")
    public String image;
}
