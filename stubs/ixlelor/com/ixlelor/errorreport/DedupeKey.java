/*
 * Stand-in for the installment-pay SDK's error key for repeat filtering (the vendor's SDK, missing here).
 */
package com.ixlelor.errorreport;

public interface DedupeKey {
    String getKey();
}
