/*
 * Stand-in for the installment-pay SDK's anti-tamper callback (see AntiManager).
 */
package com.ixlelor.risk_manage.newanti;

public interface AntiCallback {
    boolean isSkipped();

    void onFailed(String errmsg);

    void onSuccess(boolean isNew);
}
