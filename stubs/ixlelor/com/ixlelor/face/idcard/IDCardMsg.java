/*
 * Stand-in for the installment-pay SDK's ID-card scan result (see IdCardScanner).
 */
package com.ixlelor.face.idcard;

public class IDCardMsg {
    public String name;
    public String number;
}
