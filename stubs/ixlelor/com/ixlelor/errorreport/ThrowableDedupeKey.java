/*
 * Stand-in for the installment-pay SDK's error key of an exception: its type, message and throwing frame.
 */
package com.ixlelor.errorreport;

public class ThrowableDedupeKey implements DedupeKey {
    private final Throwable throwable;

    public ThrowableDedupeKey(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String getKey() {
        StackTraceElement[] trace = throwable.getStackTrace();
        return throwable + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
