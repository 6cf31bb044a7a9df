/*
 * Status codes for ApiResponse.code; 200 and 401 follow HTTP, and negative values mark local
 * failures.
 */
package com.qualeza.sindex.net;

/**
 * 网络访问状态码
 */
public class ResultCode {
    /**
     * 未授权错误码
     */
    public static int UNAUTHORIZED = 401;
    /**
     * 获取数据成功返回码
     */
    public static int SUCCESS = 200;
    /**
     * The initial ApiResponse.code, also reported when the response is null.
     */
    public static int UNKNOWN_ERROR = 50000;
    public static int NET_UNAVAILABLE = -50001;
    public static int REQUEST_ERROR = -50002;
    public static int RESPONSE_ERROR = -50004;
}
