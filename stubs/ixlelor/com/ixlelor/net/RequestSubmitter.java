/*
 * Stand-in for the installment-pay SDK's request sender. The vendor's servers cannot be had: every request is
 * refused, later, on the thread the listener asks for; nothing leaves this machine, and no payment succeeds.
 */
package com.ixlelor.net;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.ThreadUtils;

public class RequestSubmitter {
    public static <T> void submit(BaseRequest<T> request) {
        final ResponseListener<T> listener = request.listener;
        Runnable refuse = new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new NetworkException("服务暂不可用"));
            }
        };
        if (listener.isObserveOnMain()) {
            FqlPaySDK.getMainHandler().post(refuse);
        } else {
            ThreadUtils.execute(refuse);
        }
    }
}
