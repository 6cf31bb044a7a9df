/*
 * Stand-in for the installment-pay SDK's string helper (the vendor's SDK, missing here).
 */
package com.ixlelor.tools;

public class StringUtils {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }
}
