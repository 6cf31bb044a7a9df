/*
 * Stand-in for the installment-pay SDK's location value (see FqlLbsService).
 */
package com.ixlelor.lbs;

public class FqlLocation {
    public double latitude;
    public double longitude;

    @Override
    public String toString() {
        return "FqlLocation{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
