/*
 * Stand-in for the installment-pay SDK's face-liveness check (a camera SDK and the vendor's servers, missing here):
 * no check can be made, so it always fails; nothing leaves this machine.
 */
package com.ixlelor.face.live;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ixlelor.face.live.callback.FaceLiveCallback;

public class FaceLiveManager {
    public void startLive(Activity activity, int invoker, String orderId, String scene, JsonObject extParams,
                          FaceLiveCallback callback) {
        callback.onError("", -1, "人脸识别不可用");
    }
}
