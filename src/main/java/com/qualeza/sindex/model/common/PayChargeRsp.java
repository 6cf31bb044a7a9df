/*
 * Pairs a payment SDK name with its raw charge object, kept as an untyped Gson JsonObject.
 */
package com.qualeza.sindex.model.common;

import com.google.gson.JsonObject;

public class PayChargeRsp {
    public String pay_sdk;
    public JsonObject charge;
}
