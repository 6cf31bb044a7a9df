/*
 * Result of one ApiCall: code and success start as failures until a load sets them, and parseBody
 * has the request parse data for the recorded source.
 */
package com.qualeza.sindex.net;

/**
 * 协议响应的数据
 */
public class ApiResponse {

    public int code = ResultCode.UNKNOWN_ERROR;
    public int httpCode = ResultCode.SUCCESS;
    public boolean success = false;
    public String message;
    private BaseRequest request;
    public DataFrom from;

    public ApiResponse(BaseRequest request, DataFrom from) {
        this.request = request;
        this.from = from;
    }

    @SuppressWarnings("unchecked")
    public <A, B extends BaseRequest<A>> A parseBody(Class<B> clazz) {
        return (A) request.parse(from);
    }
}
