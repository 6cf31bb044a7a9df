/*
 * Holds an image_id string and a success flag.
 */
package com.qualeza.sindex.model.secondHand.sale;

/**
 * 保存上传成功的图片Id
 */
public class UpdateImageRsp {

    public String image_id;
    public boolean success;
}
