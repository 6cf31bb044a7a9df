/*
 * Mutable box for one int; onValue overwrites the public field in place.
 */
package com.qualeza.sindex.c;

public final class IntValueHolder {

    public int value;

    public final void onValue(int value) {
        this.value = value;

    }

}
