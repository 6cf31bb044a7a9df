/*
 * Builds a multipart POST that uploads the two ID card photos as file parts named front_image and
 * back_image.
 */
package com.qualeza.sindex.net.personal.withdraw;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

import java.io.File;

/**
 * 上传身份证正反面照片
 */
public class SetIdCardImageRequest extends BaseRequest<Void> {
    private String frontImagePath;
    private String backImagePath;

    public SetIdCardImageRequest(String frontImagePath, String backImagePath) {
        this.frontImagePath = frontImagePath;
        this.backImagePath = backImagePath;
    }

    @Override
    public void configure(RequestParams params) {
        params.url = "/api/my/id_card_images";
        params.method = RequestMethod.POST;
        params.multipart = true;
        // new File only wraps the path; nothing here checks that either file exists or can be
        // read.
        params.put("front_image", new File(frontImagePath));
        params.put("back_image", new File(backImagePath));
    }
}
