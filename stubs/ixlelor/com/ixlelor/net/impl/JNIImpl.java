/*
 * Stand-in for the installment-pay SDK's native-code hook (the vendor's native library, missing here).
 */
package com.ixlelor.net.impl;

public interface JNIImpl {
}
