/*
 * Reports an operation's outcome as an integer code plus a message.
 */
package com.qualeza.sindex.utils;

public interface ResultCallback {
    public void onResult(int code, String message);
}
