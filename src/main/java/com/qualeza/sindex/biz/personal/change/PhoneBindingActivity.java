/*
 * Binds a phone number to the current account. The send button checks the number and requests a
 * binding code; on success a 90-second timer disables the button and counts down on it. The bind
 * button checks the number and code, then sends a bind request. countdownSeconds is shared by
 * sendSmsCode, startCountdown and the inner timer, which is built in initData and must exist
 * before startCountdown runs. Validation errors appear as a snackbar and request results as
 * toasts; on success the number is saved into the current User and the screen closes.
 */
package com.qualeza.sindex.biz.personal.change;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.security.BindPhoneRequest;
import com.qualeza.sindex.net.account.security.BindingCodeRequest;
import com.qualeza.sindex.utils.AppUtils;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机
 */

public class PhoneBindingActivity extends LoadingStateActivity {

    private View rootView;
    private EditText phoneInput, codeInput;
    private Button sendSmsButton;
    private PhoneBindingCountDown countDownTimer;

    private int countdownSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
    }

    @Override
    protected void initView() {
        rootView = findViewById(android.R.id.content);
        phoneInput = findViewById(R.id.phone_bind_edit_phone);
        sendSmsButton = findViewById(R.id.phone_bind_btn_send_sms);
        codeInput = findViewById(R.id.phone_bind_edit_code);

    }

    @Override
    protected void initData() {
        setActionBarTitle("绑定手机");
        // The 90000 ms total with 1000 ms ticks matches the 90 that startCountdown writes into
        // countdownSeconds.
        countDownTimer = new PhoneBindingCountDown(90000, 1000);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.phone_bind_btn_send_sms).setOnClickListener(v -> {
            // The keyboard is hidden before sendSmsCode validates, so it closes even when a
            // snackbar then reports an error.
            AppUtils.hideKeyboard(this, phoneInput);
            sendSmsCode();
        });
        findViewById(R.id.phone_bind_btn_bind).setOnClickListener(v -> bindPhone());

    }

    private void bindPhone() {
        // Both values are trimmed before they are validated and sent.
        final String mobile = phoneInput.getText().toString().trim();
        String dynamicCode = codeInput.getText().toString().trim();
        AppUtils.hideKeyboard(this, codeInput);
        if (!validateBindInputs(mobile, dynamicCode)) {
            return;
        }
        showProgress();
        // hideProgress runs first in the callback, so the indicator clears on every outcome.
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {
                DialogUtils.showToast(PhoneBindingActivity.this, "手机号码设置成功!");
                User user = User.current();
                user.phone = mobile;
                user.save();
                finish();
            } else {
                DialogUtils.showToast(PhoneBindingActivity.this, response.message);
            }

        }, new BindPhoneRequest(mobile, dynamicCode));
    }

    /**
     * 手机号有效且不在倒计时中时，向服务器请求发送验证码
     */
    private void sendSmsCode() {
        String mobile = phoneInput.getText().toString();
        if (!validatePhone(mobile)) {
            return;
        }
        // While a countdown is running, nothing is sent and no message is shown.
        if (countdownSeconds > 0) {
            return;
        }
        BindingCodeRequest request = new BindingCodeRequest(mobile);
        NetClient.requestNet((code, res, from) -> {
            // Success starts the countdown; any other result shows res.message as a toast and
            // leaves the button enabled.
            if (code == ResultCode.SUCCESS && res.success) {
                startCountdown();
            } else {
                DialogUtils.showToast(PhoneBindingActivity.this, res.message);
            }
        }, request);

    }

    /**
     * 验证码倒计时
     */
    private void startCountdown() {
        // Starts the 90-second timer and switches the button to its waiting colours, showing 90
        // and ignoring clicks until onFinish restores it.
        countDownTimer.start();
        countdownSeconds = 90;
        sendSmsButton.setBackgroundColor(Color.parseColor("#EFF0F4"));
        sendSmsButton.setTextColor(Color.parseColor("#8B8E97"));
        sendSmsButton.setText(countdownSeconds + "");
        sendSmsButton.setClickable(false);
    }


    // 验证码倒计时
    class PhoneBindingCountDown extends CountDownTimer {

        public PhoneBindingCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Resetting to 0 lets sendSmsCode pass its countdown guard again.
            countdownSeconds = 0;
            sendSmsButton.setText("获取验证码");
            sendSmsButton.setBackgroundColor(Color.parseColor("#2C3246"));
            sendSmsButton.setTextColor(Color.parseColor("#ffffff"));
            sendSmsButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick lowers the counter by one and shows it on the button; for example, 90
            // becomes 89 on the first tick.
            countdownSeconds--;
            sendSmsButton.setText(countdownSeconds + "");
        }

    }

    private boolean validateBindInputs(String mobile, String code) {
        // validatePhone shows its own snackbar when it fails, so at most one message appears per
        // attempt.
        if(!validatePhone(mobile)) {
            return false;
        }

        String msg;
        if (TextUtils.isEmpty(code)) {
            msg = "手机验证码是必填的";
        } else if (code.length() < 6) {
            msg = "手机验证码不正确";
        } else {
            return true;
        }

        showSnackbar(msg);

        return false;
    }

    /**
     * The empty check comes first, so an empty field gets its own prompt instead of the format
     * prompt.
     */
    private boolean validatePhone(String mobile) {
        String msg;
        if (TextUtils.isEmpty(mobile)) {
            msg = "请输入手机号码";
        } else if (!isValidPhoneNumber(mobile)) {
            msg = "请填写有效的手机号码";
        } else {
            return true;
        }

        showSnackbar(msg);

        return false;
    }

    private boolean isValidPhoneNumber(String mobile)  {
        // The whole string must be 11 digits starting with 1. For example, "13800000000" passes,
        // while "1380000000" fails.
        Pattern p=Pattern.compile("[1]\\d{10}");
        Matcher m=p.matcher(mobile);
        return m.matches();
    }

    private void showSnackbar(String tip) {
        SnackbarBuilder builder = SnackbarBuilder.make(rootView);
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setText(tip);
        builder.show();
    }

    /**
     * 判断触摸点是否在EditText外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // 如果获取焦点的控件是EditText就进入判断，否则直接返回false
        if (v != null && (v instanceof EditText)) {
            // 获得控件位置
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            // For example, a field at (40, 300) sized 600x120 spans x from 40 to 640 and y from
            // 300 to 420; a touch exactly on an edge counts as outside.
            int right = left + v.getWidth();
            // 如果点击位置不是在EditText内就返回true，否则返回false
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }

        // A null focus, or a focused view that is not an EditText, never leads to hiding the
        // keyboard.
        return false;
    }

    /**
     * 处理输入面板点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //下面是处理点击“键盘外”关闭键盘的事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns false for a null v, so v.getWindowToken is never
            // reached with null.
            if (isTouchOutsideEditText(v, ev)) {

                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            // The down event still reaches the touched view after the keyboard is hidden.
            return super.dispatchTouchEvent(ev);
        }

        // 其余事件先交给窗口分发，未处理时再交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        // Events that the window does not consume fall back to the activity's onTouchEvent.
        return onTouchEvent(ev);
    }

}
