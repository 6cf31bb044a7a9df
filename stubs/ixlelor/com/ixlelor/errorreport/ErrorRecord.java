/*
 * Stand-in for the installment-pay SDK's error record (its error log goes to the vendor's servers, which refuse).
 */
package com.ixlelor.errorreport;

public class ErrorRecord {
    public String appType;
    public String appVersion;
    public String channel;
    public String errorUrl;
    public String machineCode;
    public String uid;
    public String platformChannel;
    public String tag;
    public String errorCode;
    public String errorType;
    public String errorMsg;
}
