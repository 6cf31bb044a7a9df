/*
 * Stand-in for the installment-pay SDK's location listener (see FqlLbsService).
 */
package com.ixlelor.lbs;

public interface FqlLbsListener {
    void onReceiveLocation(boolean result, FqlLocation location);
}
