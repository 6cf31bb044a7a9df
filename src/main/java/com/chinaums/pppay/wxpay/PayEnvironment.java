/*
 * Holds no state; its constructor accepts a Context and does nothing with it.
 */
package com.chinaums.pppay.wxpay;

import android.content.Context;

public class PayEnvironment {
    public PayEnvironment(Context context) {
    }
}
