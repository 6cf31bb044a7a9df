/*
 * Stand-in for the installment-pay SDK's pay-URL request body (sent to the vendor's servers, which refuse).
 */
package com.ixlelor.base;

import com.google.gson.JsonObject;

public class CheckScene {
    public String client_id;
    public String redirect_uri;
    public JsonObject attach;
}
