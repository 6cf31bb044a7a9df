/*
 * Stand-in for the installment-pay SDK's error key of a message: the message itself.
 */
package com.ixlelor.errorreport;

public class MessageDedupeKey implements DedupeKey {
    private final String message;

    public MessageDedupeKey(String message) {
        this.message = message;
    }

    @Override
    public String getKey() {
        return message;
    }
}
