/*
 * Stand-in for the installment-pay SDK's number helper (the vendor's SDK, missing here): null when the text is no
 * whole number.
 */
package com.ixlelor.tools;

public class DecimalUtils {
    public static Integer toInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
