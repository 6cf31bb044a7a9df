/*
 * Stand-in for the installment-pay SDK's network settings. The vendor's servers cannot be had: RequestSubmitter
 * refuses every request, so no setting is used and none is kept; nothing leaves this machine.
 */
package com.ixlelor.net;

import android.content.Context;

import com.ixlelor.base.UserDataManager;
import com.ixlelor.net.impl.CityProvider;
import com.ixlelor.net.impl.JNIImpl;
import com.ixlelor.net.impl.NetLogger;

public class NetConfig {
    public static NetConfig create(Context context) {
        return new NetConfig();
    }

    public static void updateMachineId(String machineId) {
    }

    public NetConfig setBaseUrl(String baseUrl) {
        return this;
    }

    public NetConfig setDebug(boolean debug) {
        return this;
    }

    public NetConfig setEnv(String env) {
        return this;
    }

    public NetConfig setChannel(String channel) {
        return this;
    }

    public NetConfig setApiVersion(String apiVersion) {
        return this;
    }

    public NetConfig setClientVersion(String clientVersion) {
        return this;
    }

    public NetConfig setJniImpl(JNIImpl jniImpl) {
        return this;
    }

    public NetConfig setExtraInfo(String extraInfo) {
        return this;
    }

    public NetConfig setClientInfoProvider(UserDataManager provider) {
        return this;
    }

    public NetConfig setMachineId(String machineId) {
        return this;
    }

    public NetConfig setDeviceInfoProvider(CityProvider provider) {
        return this;
    }

    public NetConfig setNetLogger(NetLogger logger) {
        return this;
    }
}
