/*
 * Stand-in for the installment-pay SDK's pay-URL answer (from the vendor's servers, which refuse).
 */
package com.ixlelor.base;

public class CheckBean {
    public String url;

    @Override
    public String toString() {
        return "CheckBean{url=" + url + '}';
    }
}
