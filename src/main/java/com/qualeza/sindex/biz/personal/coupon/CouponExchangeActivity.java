/*
 * Lets the user type a redemption code and submit it. The button trims the input, rejects an empty
 * code with a toast, then sends an ExchangeCouponRequest while a progress indicator shows. On
 * success the field is cleared. The server's message is toasted whatever the outcome.
 */
package com.qualeza.sindex.biz.personal.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.coupon.ExchangeCouponRequest;
import com.qualeza.sindex.utils.DialogUtils;

public class CouponExchangeActivity extends LoadingStateActivity {
    private EditText codeInput;

    @Override
    protected void initView() {
        codeInput = findViewById(R.id.coupon_exchange_edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_exchange);
    }

    @Override
    protected void initData() {
        setTitle("兑换抵用券");
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.coupon_exchange_btn).setOnClickListener((v)->{
            String code = codeInput.getText().toString().trim();
            // validateCode shows its own toast, so the click handler only needs to return.
            if (!validateCode(code)) return;
            exchangeCode(code);
        });
    }

    private boolean validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            DialogUtils.showToast(this, "兑换码不能为空");
            return false;
        } else {
            return true;
        }
    }

    private void exchangeCode(String code) {
        showProgress();
        NetClient.request((resultCode, response, from) -> {
            // The indicator is hidden before the result is checked, so it closes on both success
            // and failure.
            hideProgress();
            if (resultCode == ResultCode.SUCCESS && response.success) {
                codeInput.setText("");
            }
            // Shown for success and for failure alike. The message comes from the response, not
            // from this screen.
            DialogUtils.showToast(this, response.message);
        }, CachePolicy.ONLY_NET, new ExchangeCouponRequest(code, 0));
    }
}
