/*
 * Stand-in for the installment-pay SDK's return screen from the vendor's own app, which is not on this machine:
 * nothing ever returns through it, so it closes at once.
 */
package com.ixlelor.bridge;

import android.app.Activity;
import android.os.Bundle;

public class PaySdkBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
