/*
 * Stand-in for the installment-pay SDK's city/location source for its requests (to the vendor's servers, which
 * refuse).
 */
package com.ixlelor.net.impl;

public interface CityProvider {
    String getCityLongitude();

    String getCityLatitude();

    String getChooseCityName();
}
