/*
 * Stand-in for the installment-pay SDK's response listener (its requests go to the vendor's servers, which refuse).
 */
package com.ixlelor.net;

public interface ResponseListener<T> {
    void onSuccess(T response);

    void onFailed(NetworkException exception);

    boolean isObserveOnMain();
}
