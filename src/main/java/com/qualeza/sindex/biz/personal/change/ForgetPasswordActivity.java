/*
 * Lets a user reset a forgotten password by phone. The send button checks the number and requests
 * an SMS code; on success a 90-second timer disables the button and shows the seconds left on it.
 * The submit button checks the number, code and both password fields, then sends a reset request.
 * countdownSeconds is shared by sendSmsCode, startCountdown and the inner timer, and the
 * requesting flag stops a second send while one is pending. After a successful reset, the new
 * password is saved into the current User once the dialog is acknowledged, and touching outside
 * the focused EditText hides the keyboard.
 */
package com.qualeza.sindex.biz.personal.change;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.ApiResponse;
import com.qualeza.sindex.net.DataFrom;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCallback;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.security.ResetPasswordRequest;
import com.qualeza.sindex.net.account.security.SendResetPasswordCodeRequest;
import com.qualeza.sindex.utils.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends LoadingStateActivity implements View.OnClickListener {

    public View rootView;
    private EditText phoneInput, smsCodeInput, newPasswordInput, confirmPasswordInput;
    private Button sendSmsButton;

    /**
     * Seconds left before another code may be requested, where 0 means sending is allowed.
     * startCountdown sets it to 90, each timer tick lowers it by one and onFinish puts it back to
     * 0.
     */
    private int countdownSeconds = 0;

    /**
     * This is true from the moment a send-code request goes out until its callback runs, so a
     * quick double tap cannot issue two requests.
     */
    private boolean requesting = false;

    private ForgetPasswordCountDown countDownTimer;

    /**
     * Uses rootView's window token, so it needs initView to have assigned rootView first.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    private void sendSmsCode() {

        String mobile = phoneInput.getText().toString();
        if (mobile.length() ==0) {
            DialogUtils.showToast(this, "请输入手机号码");
            return;
        }
        // This runs only after the empty check, so an empty field gets its own prompt instead of
        // the format prompt.
        if (!isValidPhone(mobile))  {
            DialogUtils.showToast(this, "请填写有效的手机号码");
            return;
        }

        // Returns without a message while a countdown is running, so a code is not requested again
        // before the 90 seconds end.
        if (countdownSeconds > 0) {
            return;
        }

        if (requesting) {
            return;
        }
        // The flag is set before the call and cleared first thing in the callback, so a failed or
        // refused request still lets the user try again.
        requesting = true;
        NetClient.requestNet(new ResultCallback() {
            @Override
            public void onResult(int code, ApiResponse response, DataFrom from) {
                requesting = false;
                // The countdown starts only when the transport succeeds and response.success is
                // true. A refusal from the server shows the server's message, and a transport
                // failure shows a generic network prompt; in both cases the button stays enabled.
                if (code == ResultCode.SUCCESS) {
                    if (response.success) {
                        startCountdown();
                    } else {
                        DialogUtils.showToast(ForgetPasswordActivity.this, response.message);
                    }
                } else {
                    DialogUtils.showToast(ForgetPasswordActivity.this, "网络异常，请重新提交");
                }

            }
        }, new SendResetPasswordCodeRequest(mobile));
    }


    /**
     * Starts the timer built in initView (90000 ms total, 1000 ms ticks) and switches the button
     * to its waiting colours. The button shows 90 and ignores clicks until onFinish restores it.
     */
    private void startCountdown() {
        countDownTimer.start();
        countdownSeconds = 90;
        sendSmsButton.setBackgroundColor(Color.parseColor("#EFF0F4"));
        sendSmsButton.setTextColor(Color.parseColor("#8B8E97"));
        sendSmsButton.setText(countdownSeconds+"");
        sendSmsButton.setClickable(false);
    }

    class ForgetPasswordCountDown extends CountDownTimer {

        public ForgetPasswordCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onFinish() {
            // Resetting to 0 is what lets sendSmsCode pass its countdown guard again.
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
            countdownSeconds --;
            sendSmsButton.setText(countdownSeconds + "");
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: phone empty, phone
     * format, code empty, code shorter than 6, either password empty, either password shorter than
     * 6, then mismatch. The keyboard is hidden and the request sent only when all of them pass.
     */
    private void resetPassword() {

        // Reset the password via a mobile phone number.
        final String newPassword = newPasswordInput.getText().toString();
        final String confirmPassword = confirmPasswordInput.getText().toString();

        final String mobile = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();

        if (mobile.length() == 0) {
            DialogUtils.showToast(this, "请输入手机号码");
            return;
        }
        if (!isValidPhone(mobile))  {
            DialogUtils.showToast(this, "请填写有效的手机号码");
            return;
        }

        if (smsCode.length() == 0) {
            DialogUtils.showToast(this, "手机验证码是必填的");
            return;
        }

        // Only the length of the code is checked here, and the code is sent exactly as typed,
        // without trimming.
        if (smsCode.length() < 6) {
            DialogUtils.showToast(this, "手机验证码不正确");
            return;
        }


        if (newPassword.length() ==0) {
            DialogUtils.showToast(this, "请输入新密码");
            return;
        }
        if (confirmPassword.length() ==0) {
            DialogUtils.showToast(this, "请输入确认密码");
            return;
        }

        if (newPassword.length() < 6) {
            DialogUtils.showToast(this, "新密码要大于6位");
            return;
        }
        if (confirmPassword.length() < 6) {
            DialogUtils.showToast(this, "确认密码要大于6位");
            return;
        }


        if (!newPassword.equals(confirmPassword)) {
            DialogUtils.showToast(this, "密码不一致, 请重新输入");
            return;
        }
        hideKeyboard();

        NetClient.requestNet(new ResultCallback() {
            @Override
            public void onResult(int code, ApiResponse response, DataFrom from) {
                if (code == ResultCode.SUCCESS) {
                    if (response.success) {
                        // The password is stored and the screen finished only when the user taps
                        // the dialog button, not when the response arrives.
                        DialogUtils.showAlertDialogWithListener(ForgetPasswordActivity.this, "密码重置成功, 请重新登录", "好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // newPassword is final so this nested listener can capture it.
                                User user = User.current();
                                user.password = newPassword;
                                user.save();
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showToast(ForgetPasswordActivity.this, response.message);
                    }
                }
            }
        }, new ResetPasswordRequest(mobile, smsCode, newPassword));
    }

    private boolean isValidPhone(String mobile) {
        // matches() requires the whole string to fit the pattern: 11 digits starting with 1. For
        // example, "13800000000" passes, while "1380000000" (10 digits) and "23800000000" fail.
        Pattern p=Pattern.compile("[1]\\d{10}");
        Matcher m=p.matcher(mobile);
        return m.matches();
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
            // For example, a field at (40, 300) sized 600x120 spans x from 40 to 640 and y from
            // 300 to 420. A touch exactly on an edge counts as outside because the comparisons are
            // strict.
            int bottom = top + v.getHeight();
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
            // getCurrentFocus may return null; isTouchOutsideEditText returns false for null, so
            // v.getWindowToken is never reached with a null v.
            if (isTouchOutsideEditText(v, ev)) {

                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            // The down event is still delivered normally after the keyboard is hidden, so the
            // touched view gets its click.
            return super.dispatchTouchEvent(ev);
        }

        // 其余事件先交给窗口分发，未处理时再交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        // Events that the window does not consume fall back to the activity's own onTouchEvent.
        return onTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.activity_forget_password);
        sendSmsButton = findViewById(R.id.send_sms_button);
        phoneInput = findViewById(R.id.phone_input);
        smsCodeInput = findViewById(R.id.sms_code_input);
        newPasswordInput = findViewById(R.id.input_new_password);
        confirmPasswordInput = findViewById(R.id.input_confirmpassword);
        // The 90000 ms total with 1000 ms ticks matches the 90 that startCountdown writes into
        // countdownSeconds.
        countDownTimer = new ForgetPasswordCountDown(90000, 1000);

    }

    @Override
    protected void initData() {
        setActionBarTitle("重置密码");
    }

    @Override
    protected void initListeners() {
        // Both buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.send_sms_button).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms_button:
                // The keyboard is hidden before sendSmsCode validates, so it closes even when
                // validation then fails.
                hideKeyboard();
                sendSmsCode();
                break;
            case R.id.submit_button:
                resetPassword();
                break;
        }
    }

}
