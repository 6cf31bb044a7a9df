/*
 * Stand-in for the installment-pay SDK's request to the vendor's servers, which refuse (see RequestSubmitter).
 */
package com.ixlelor.net;

public class BaseRequest<T> {
    final ResponseListener<T> listener;

    public BaseRequest(ResponseListener<T> listener, Object body, Class<T> responseType) {
        this.listener = listener;
    }
}
