/*
 * Stand-in for the installment-pay SDK's native library (the vendor's, missing here): it only signed requests for
 * the vendor's servers, which refuse.
 */
package com.ixlelor.jni;

import com.ixlelor.net.impl.JNIImpl;

public class DefaultJNIImpl implements JNIImpl {
}
