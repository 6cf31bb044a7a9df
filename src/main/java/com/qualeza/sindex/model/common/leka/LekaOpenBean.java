/*
 * Carries a single attach payload as an untyped Gson JsonObject.
 */
package com.qualeza.sindex.model.common.leka;

import com.google.gson.JsonObject;

public class LekaOpenBean {
    public JsonObject attach;
}
