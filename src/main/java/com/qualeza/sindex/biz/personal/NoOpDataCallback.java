/*
 * A stateless, shared ResultCallback whose onResult ignores the result code, the response and its
 * source, for use where a callback is required.
 */
package com.qualeza.sindex.biz.personal;

import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.DataFrom;
import com.qualeza.sindex.net.ResultCallback;

final class NoOpDataCallback implements ResultCallback {
    public static final NoOpDataCallback INSTANCE = new NoOpDataCallback();

    @Override
    public final void onResult(int resultCode, ApiResponse data, DataFrom from) {
    }
}
