/*
 * Fetches the splash image description, parsed as SplashImageRsp; only the path is set, and the
 * method stays at its default.
 */
package com.qualeza.sindex.net.startup;

import com.qualeza.sindex.model.SplashImageRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestParams;

/**
 * 闪屏图片
 */
public class StartImageRequest extends BaseRequest<SplashImageRsp> {
    @Override
    public void configure(RequestParams params) {
        params.url = "/api/start_image";
    }
}
