/*
 * Stand-in for Ping++'s PaymentActivity (com.pingxx:pingpp-android), the payment screen. Billing cannot be had: it
 * finishes at once with RESULT_OK and "pay_result" "fail", or "success" when a test has set Pingpp to pay.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ping++ can also answer "cancel" or "invalid", but this activity never does.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", Pingpp.paidByTest ? "success" : "fail"));
        finish();
    }
}
