/*
 * Stand-in for Ping++'s Pingpp (com.pingxx:pingpp-android), which no registry here serves. Billing cannot be had:
 * a payment answers unpaid ("fail") unless a test's own call has set it to pay. The result reaches the caller's
 * onActivityResult through PaymentActivity, as from the real payment screen.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;

    static boolean paidByTest;

    public static void createPayment(Activity activity, String charge) {
        // The charge is ignored here, whereas Ping++ reads its channel to start that payment.
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
    }

    /** For tests only: makes every later payment answer "success". */
    public static void setPaidByTest(boolean paid) {
        paidByTest = paid;
    }
}
