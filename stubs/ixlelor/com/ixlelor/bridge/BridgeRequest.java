/*
 * Stand-in for the installment-pay SDK's request to the vendor's own app (not on this machine; see BridgeManager).
 */
package com.ixlelor.bridge;

public class BridgeRequest {
    private String url;
    private String appName;
    private String bundleId;
    private String appVersionName;
    private int appVersionCode;
    private String sdkVersionName;
    private int sdkVersionCode;
    private String targetClassName;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setTargetClassName(String targetClassName) {
        this.targetClassName = targetClassName;
    }
}
