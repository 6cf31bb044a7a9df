/*
 * Changes the signed-in user's password. The submit button reads the old, new and confirmation
 * fields with surrounding spaces trimmed, validates them, and sends a change request while a
 * progress indicator shows. Validation failures appear as a snackbar on the content root, while
 * the request outcome appears as a toast. After a successful change, the new password is saved
 * into the current User and User.autoLogin is called with this activity.
 */
package com.qualeza.sindex.biz.personal.change;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.user.User;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.security.ChangePasswordRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;

/**
 * 修改密码
 */

public class ModifyPasswordActivity extends LoadingStateActivity {

    private View rootView;
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void initView() {
        // The content root serves as the anchor for every snackbar this screen shows.
        rootView = findViewById(android.R.id.content);
        oldPasswordInput = findViewById(R.id.change_pwd_edit_old);
        newPasswordInput = findViewById(R.id.change_pwd_edit_new);
        confirmPasswordInput = findViewById(R.id.change_pwd_edit_repeat);
    }

    @Override
    protected void initData() {
        setActionBarTitle("修改密码");
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.change_pwd_btn_submit).setOnClickListener(v -> {
            // Because of trimming, "  abc123 " is validated and sent as "abc123".
            String oldPassword = oldPasswordInput.getText().toString().trim();
            String newPassword = newPasswordInput.getText().toString().trim();
            String confirmPassword = confirmPasswordInput.getText().toString().trim();
            if (!validateInputs(oldPassword, newPassword, confirmPassword)) {
                return;
            }
            submitChange(oldPassword, newPassword);
        });
    }

    /**
     * Returns true only when every check passes; otherwise it shows the tip for the first failing
     * check, in this order. For example, old "a" with new and confirm both "12345" fails the
     * new-password length check.
     */
    private boolean validateInputs(String oldPassword, String newPassword, String confirmPassword) {
        String tip;
        if (TextUtils.isEmpty(oldPassword)) {
            tip = "请输入旧密码";
        } else if (TextUtils.isEmpty(newPassword)) {
            tip = "请输入新密码";
        } else if (TextUtils.isEmpty(confirmPassword)) {
            tip = "请输入确认密码";
        } else if (newPassword.length() < 6) {
            tip = "新密码要大于6位";
        } else if (confirmPassword.length() < 6) {
            tip = "确认密码要大于6位";
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            tip = "密码不一致, 请重新输入";
        } else {
            return true;
        }
        showSnackbar(tip);
        return false;
    }

    private void submitChange(String oldPassword, String newPassword){
        // hideProgress is called at the end of the callback on both branches, so the indicator
        // clears whatever the outcome.
        showProgress();
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
        NetClient.requestNet((code, response, from) -> {
            if (code == ResultCode.SUCCESS && response.success) {
                DialogUtils.showToast(ModifyPasswordActivity.this, "修改密码成功");
                // The current User's password is updated and saved before User.autoLogin is
                // called.
                User user = User.current();
                user.password = newPassword;
                user.save();
                User.autoLogin(ModifyPasswordActivity.this);

            } else {
                DialogUtils.showToast(ModifyPasswordActivity.this, response.message);
            }
            hideProgress();
        }, request);
    }

    private void showSnackbar(String tip) {
        SnackbarBuilder builder = SnackbarBuilder.make(rootView);
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setText(tip);
        builder.show();
    }
}
