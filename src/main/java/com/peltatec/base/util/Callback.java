/*
 * Abstract unit of work; onFinish ignores the value that call() returns.
 */
package com.peltatec.base.util;

/**
 * Work to run when a task finishes: onFinish runs call().
 */
public abstract class Callback<T> {

    public abstract T call();

    public void onFinish() {
        call();
    }
}
