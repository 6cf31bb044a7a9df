package com.qualeza.sindex.c;

public final class IntValueHolder {

    public final void onValue(int value) {


    }

}
