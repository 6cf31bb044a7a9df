/*
 * Stand-in for the installment-pay SDK's network error (its requests go to the vendor's servers, which refuse).
 */
package com.ixlelor.net;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
