/*
 * Stand-in for the UMS pay SDK's pay request (billing, missing here): the charge data from the host's server and
 * its kind ("01" WeChat mini program, "02" WeChat QR code).
 */
package com.chinaums.pppay.wxpay;

public class PayRequest {
    public String data;
    public String type;

    public PayRequest(String data, String type) {
        this.data = data;
        this.type = type;
    }
}
