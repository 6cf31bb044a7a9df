/*
 * Drives the sign-up screen: the user enters a phone number, asks for an SMS code, then submits
 * the phone, code, password and nickname. sendSmsCode and submitRegister each check the phone with
 * isValidPhone before any request goes out. A successful code request starts a 90-second
 * countdown. The fields countdownSeconds and isSending, together with the inner timer, keep the
 * send button from firing again while that runs. A successful sign-up stores the returned profile
 * in the current User and, once the dialog is confirmed, moves on to FrameActivity. Touches
 * outside a focused EditText hide the soft keyboard.
 */
package com.qualeza.sindex.biz.personal.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualeza.sindex.R;
import com.qualeza.sindex.span.ProtocolClickSpan;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.model.user.SignUpRsp;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.user.SignUpRequest;
import com.qualeza.sindex.net.user.SendRegisterCodeRequest;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.utils.AppUtils;
import com.qualeza.sindex.utils.DialogUtils;

import java.util.regex.Pattern;

public class RegistActivity extends LoadingStateActivity {

    private EditText phoneEdit;
    private EditText smsEdit;
    private EditText nameEdit;
    private EditText passwordEdit;

    private Button smsButton;
    private SmsCountDownTimer smsTimer;
    /**
     * Seconds left before another code can be requested; 0 means sending is allowed.
     */
    private int countdownSeconds = 0;
    /**
     * True while a code request is in flight, so repeated taps cannot send a second request.
     */
    private boolean isSending = false;

    private TextView protocolText;
    /**
     * Root content view, used as the anchor view when hiding the keyboard.
     */
    public View contentView;

    @Override
    protected void initView() {
        contentView = findViewById(android.R.id.content);
        phoneEdit = findViewById(R.id.regist_edit_phone);
        smsEdit = findViewById(R.id.regist_edit_sms);
        smsButton = findViewById(R.id.regist_btn_send_sms);
        nameEdit = findViewById(R.id.regist_edit_name);
        passwordEdit = findViewById(R.id.regist_edit_password);
        protocolText = findViewById(R.id.regist_text_protocol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls in initView need this layout to be set first.
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initData() {
        setActionBarTitle("\u6ce8\u518c");
        initProtocolLink();
        // 90 000 ms in 1 000 ms steps; startCountdown sets countdownSeconds to the matching value
        // of 90.
        smsTimer = new SmsCountDownTimer(90 * 1000, 1000);
    }

    @Override
    protected void initListeners() {
        smsButton.setOnClickListener(v -> {
            AppUtils.hideKeyboard(this, contentView);
            sendSmsCode();
        });

        findViewById(R.id.regist_btn_submit).setOnClickListener(v -> submitRegister());
    }

    /**
     * Checks the fields in a fixed order: phone, then code, then password, then nickname. The
     * first check that fails shows a toast and returns, so only one message appears per tap.
     */
    private void submitRegister() {
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String vcode = smsEdit.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
            return;
        } else if (!isValidPhone(phone)) {
            ToastUtils.show(this, "\u8bf7\u586b\u5199\u6709\u6548\u7684\u624b\u673a\u53f7\u7801");
            return;
        }

        if (vcode.length() == 0) {
            ToastUtils.show(this, "\u624b\u673a\u9a8c\u8bc1\u7801\u662f\u5fc5\u586b\u7684");
            return;
        } else if (vcode.length() < 6) {
            ToastUtils.show(this, "\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e");
            return;
        }

        if (password.length() == 0) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u5bc6\u7801");
            return;
        } else if (password.length() < 6) {
            ToastUtils.show(this, "\u5bc6\u7801\u8981\u5927\u4e8e6\u4f4d");
            return;
        }

        if (name.length() == 0) {
            ToastUtils.show(this, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        AppUtils.hideKeyboard(this, contentView);
        showProgress();
        // hideProgress runs first on every response. When code is not SUCCESS the callback does
        // nothing else, so no message is shown.
        NetClient.requestNet((code, result, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS) {
                if (result.success) {
                    SignUpRsp rsp = result.parseBody(SignUpRequest.class);
                    User user = User.current();
                    // The password comes from the local field, not from the response. isLogin = 1
                    // marks the session as logged in before save persists it.
                    user.password = password;
                    user.name = rsp.nick_name;
                    user.phone = rsp.phone;
                    // Turns the numeric id into a string, e.g. 42 becomes "42".
                    user.userId = rsp.id + "";
                    user.avatorUrl = rsp.avator_url;
                    user.isLogin = 1;
                    user.save();

                    // The activity finishes only after the dialog is confirmed. initAfterLogin
                    // then runs before FrameActivity starts.
                    DialogUtils.showAlertDialogWithListener(this, "\u6ce8\u518c\u6210\u529f", "\u597d\u7684", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                        User.initAfterLogin(this);
                        startActivity(new Intent(this, FrameActivity.class));
                    });
                } else {
                    ToastUtils.show(this, result.message);
                }
            }
        }, new SignUpRequest(phone, vcode, password, name));
    }

    private void initProtocolLink() {
        SpannableString spanStr = new SpannableString("\u70b9\u51fb\u4e0b\u4e00\u6b65\u8868\u793a\u4f60\u5df2\u540c\u610f\u7528\u6237\u534f\u8bae\u4e0e\u9690\u79c1\u653f\u7b56");
        ProtocolClickSpan userSpan = new ProtocolClickSpan(this);
        userSpan.setTitle("\u7528\u6237\u534f\u8bae");
        userSpan.setUrl("file:///android_asset/web/userProtocol.html");
        userSpan.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        // The first clickable span covers characters 11 to 14 (the end index 15 is exclusive) and
        // opens a bundled local asset page.
        spanStr.setSpan(userSpan, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ProtocolClickSpan webSpan = new ProtocolClickSpan(this);
        webSpan.setTitle("\u9690\u79c1\u653f\u7b56");
        webSpan.setUrl("file:///android_asset/web/policy.html");
        webSpan.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        // The second span runs from index 16 to the end of the text, so its range follows the text
        // length.
        spanStr.setSpan(webSpan, 16, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolText.setText(spanStr);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());//设置该行后TextView中的内容才可点击
        // A transparent highlight keeps a tapped span from showing a coloured background.
        protocolText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The phone is validated before the guards, so an invalid number still gets a toast during a
     * countdown.
     */
    private void sendSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
            return;
        } else if (!isValidPhone(phone)) {
            ToastUtils.show(this, "\u8bf7\u586b\u5199\u6709\u6548\u7684\u624b\u673a\u53f7\u7801");
            return;
        }
        // Blocks resending while the countdown runs, then blocks a second request while one is
        // pending.
        if (countdownSeconds > 0) return;
        if (isSending) return;
        isSending = true;
        NetClient.requestNet((code, result, from) -> {
            // Cleared before the result is checked, so a failed or rejected request lets the user
            // try again at once.
            isSending = false;
            if (code == ResultCode.SUCCESS) {
                if (result.success) {
                    startCountdown();
                    return;
                } else {
                    ToastUtils.show(this, result.message);
                }
            } else {
                ToastUtils.show(this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4");
            }
        }, new SendRegisterCodeRequest(phone));
    }

    /**
     * Starts the timer and sets the counter to 90, then greys out the button and disables it.
     * SmsCountDownTimer.onFinish reverses every change made here.
     */
    private void startCountdown() {
        smsTimer.start();
        countdownSeconds = 90;
        smsButton.setBackgroundColor(Color.parseColor("#EFF0F4"));
        smsButton.setTextColor(Color.parseColor("#8B8E97"));
        smsButton.setText(countdownSeconds + "");
        smsButton.setClickable(false);
    }

    private boolean isValidPhone(String phone) {
        // matches() needs the whole string to fit. An 11-digit string starting with 1 passes; a
        // 10-digit one, or one starting with 2, fails.
        Pattern pattern = Pattern.compile("[1]\\d{10}");
        return pattern.matcher(phone).matches();
    }

    /**
     * Returns true only when v is an EditText and the touch point lies outside its bounds in the
     * window. A point exactly on an edge counts as outside, and null or any other view type gives
     * false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            //得到EditView左上角的坐标
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * Inner, non-static class, so it can update the activity's button and counter directly on each
     * tick and at the end.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownSeconds = 0;
            smsButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            smsButton.setClickable(true);
            smsButton.setBackgroundColor(Color.parseColor("#2C3246"));
            smsButton.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick lowers the counter and shows it on the button, e.g. 90 becomes 89.
            countdownSeconds--;
            smsButton.setText(countdownSeconds + "");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the keyboard check. Other actions go to the window first and
        // fall back to onTouchEvent if the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }
}
