/*
 * Stand-in for the installment-pay SDK's location service base: the host extends it, finds the location and
 * answers through the listener; the SDK itself has no location source.
 */
package com.ixlelor.lbs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FqlLbsService extends Service {
    protected static FqlLbsListener listener;

    public static void setListener(FqlLbsListener lbsListener) {
        listener = lbsListener;
    }

    public static void requestLocation(Context context, String requestId, Class<? extends FqlLbsService> service) {
        context.startService(new Intent(context, service).putExtra("request_id", requestId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
