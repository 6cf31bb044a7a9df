/*
 * Stand-in for zxing-library's CaptureActivity (com.uuzuche.lib_zxing), the scan screen. Scanning needs a camera,
 * which cannot be had: the screen says so and returns no code (RESULT_CANCELED).
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码需要相机，当前不可用");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
