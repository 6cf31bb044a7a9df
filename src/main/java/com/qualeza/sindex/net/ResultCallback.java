package com.qualeza.sindex.net;

/**
 * 回调接口
 */
public interface ResultCallback {

    /**
     * 错误码，回应ApiResponse和请求结果DataFrom
     */
    public void onResult(int code, ApiResponse rsp, DataFrom from);
}
