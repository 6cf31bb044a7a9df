/*
 * Walks a withdrawal from the wallet. withdraw() signs in, opens the wallet and its withdraw
 * screen, and waits for a marker text. askCode() types an amount, confirms the fee dialog and
 * returns the SMS code dialog once the backend holds a code for the seller. The seller account is
 * verified, has a linked payout account and a withdrawable balance of 3000.0; the buyer has
 * neither, which sends it to set both up. The wallet controller is kept in a field so a test can
 * bring the wallet back after the withdraw screen finishes and check the reloaded balance.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity;
import com.qualeza.sindex.biz.personal.withdraw.AccountActivity;
import com.qualeza.sindex.biz.personal.withdraw.AliPaySettingActivity;
import com.qualeza.sindex.biz.personal.withdraw.RealNameActivity;
import com.qualeza.sindex.biz.personal.withdraw.WithdrawActivity;
import com.qualeza.sindex.net.personal.withdraw.WithdrawUIApi;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends PersonalCase {

    /**
     * Set by withdraw() and null until then, so any comeBack on it must follow a withdraw() call.
     */
    private ActivityController<AccountActivity> wallet;

    private ActivityController<WithdrawActivity> withdraw(String name, String password, String shown) {
        FrameActivity frame = MeTab.signedIn(name, password);
        wallet = MeTab.tap(frame, R.id.mLayoutAccount, AccountActivity.class);
        ActivityController<WithdrawActivity> withdraw = MeTab.tap(wallet.get(), R.id.mBtnWithdraw, WithdrawActivity.class);
        // The marker text shows the screen has loaded its account state: the linked payout account
        // for the seller, the set-up link for the buyer.
        Screens.waitForText(withdraw.get(), shown);
        return withdraw;
    }

    /** Types the amount, confirms it and returns the code dialog, once the server has texted the code. */
    private Dialog askCode(WithdrawActivity withdraw, String amount) {
        ((EditText) withdraw.findViewById(R.id.mEditAmount)).setText(amount);
        withdraw.findViewById(R.id.mBtnWithdraw).performClick();
        Dialog confirm = Screens.latestDialog();
        // The confirm dialog is used only after it shows the 1.0% service fee, which means its
        // content has loaded.
        Screens.waitFor(() -> Screens.texts(confirm.getWindow().getDecorView()).contains("服务费 1.0%"));
        confirm.findViewById(R.id.mBtnAction).performClick();
        Dialog code = Screens.latestDialog();
        // Both conditions must hold: the backend has stored a code for the seller, and the
        // dialog's timer button has been disabled.
        Screens.waitFor(() -> Backend.smsCode(Screens.SELLER) != null && !code.findViewById(R.id.mTimerButton).isEnabled());
        return code;
    }

    private static String hint(Dialog code) {
        // The hint line under the code field carries both the sent-to message and the wrong-code
        // message.
        return ((TextView) code.findViewById(R.id.mTextHint)).getText().toString();
    }

    @Test
    public void withdrawalWithTheTextedCodeLowersTheBalance() {
        WithdrawActivity withdraw = withdraw(Screens.SELLER, Screens.SELLER_PASSWORD, "seller@pay.example").get();
        assertTrue(Screens.shown(withdraw).contains("已认证"));
        Dialog code = askCode(withdraw, "100");
        assertEquals("已发送至手机 " + Screens.SELLER, hint(code));
        String sent = Backend.smsCode(Screens.SELLER);
        Screens.call(new WithdrawUIApi());
        // Loading the withdraw data again must not replace the code: the same code stays stored.
        assertEquals("one code per request", sent, Backend.smsCode(Screens.SELLER));

        ((EditText) code.findViewById(R.id.mCodeEditText)).setText(sent);
        // Typing the code alone submits it; no button is tapped before the success dialog appears.
        Screens.waitFor(() -> Screens.texts(Screens.dialog()).contains("您的提现申请已提交!"));
        Screens.latestDialog().findViewById(R.id.base_dialog_positive).performClick();
        assertTrue(withdraw.isFinishing());
        assertFalse(code.isShowing());
        // The successful withdrawal uses the code up, so none is stored afterwards.
        assertNull(Backend.smsCode(Screens.SELLER));

        MeTab.comeBack(wallet);
        // 3000 minus the 100 withdrawn gives 2900, and the record of the withdrawal still shows it
        // as being processed.
        Screens.waitFor(() -> Screens.text(wallet.get(), R.id.mTextRemain).equals("2900"));
        TradeRecordActivity records = MeTab.tap(wallet.get(), R.id.base_actionbar_right, TradeRecordActivity.class).get();
        Screens.waitForText(records, "处理中");
    }

    @Test
    public void wrongCodeIsToldInTheCodeDialog() {
        WithdrawActivity withdraw = withdraw(Screens.SELLER, Screens.SELLER_PASSWORD, "seller@pay.example").get();
        Dialog code = askCode(withdraw, "100");
        // The code typed next has a first digit unlike the sent one, so it can never match: a sent
        // code starting with 1 gets 200000, any other gets 100000.
        String sent = Backend.smsCode(Screens.SELLER);
        ((EditText) code.findViewById(R.id.mCodeEditText)).setText(sent.startsWith("1") ? "200000" : "100000");
        Screens.waitFor(() -> hint(code).equals("手机验证码不正确"));
        assertFalse(withdraw.isFinishing());
        // A wrong entry leaves the stored code in place for another try.
        assertEquals(sent, Backend.smsCode(Screens.SELLER));
    }

    @Test
    public void amountIsCheckedAgainstTheBalanceAndWithdrawAllFillsIt() {
        WithdrawActivity withdraw = withdraw(Screens.SELLER, Screens.SELLER_PASSWORD, "seller@pay.example").get();
        withdraw.findViewById(R.id.mBtnWithdraw).performClick();
        MeTab.waitSnackbar(withdraw, "请输入正确的提现金额");
        EditText amount = withdraw.findViewById(R.id.mEditAmount);
        // 3000.5 is just above the 3000.0 withdrawable balance.
        amount.setText("3000.5");
        withdraw.findViewById(R.id.mBtnWithdraw).performClick();
        MeTab.waitSnackbar(withdraw, "不能超过可提现金额");
        // A lone decimal point is rejected the same way as an empty field.
        amount.setText(".");
        withdraw.findViewById(R.id.mBtnWithdraw).performClick();
        MeTab.waitSnackbar(withdraw, "请输入正确的提现金额");

        TextView hint = withdraw.findViewById(R.id.mTextHint);
        // The "withdraw all" part of the hint is a clickable span; clicking it copies the full
        // balance into the amount field.
        assertEquals("可提现余额￥3000.0    全部提现", hint.getText().toString());
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        assertEquals("3000.0", amount.getText().toString());

        withdraw.findViewById(R.id.mLayoutAccount).performClick();
        // With a payout account already linked, tapping its row only tells the user to contact
        // support.
        MeTab.waitSnackbar(withdraw, "您已设置支付宝账号，为保护账号安全，如需修改支付宝账号，请联系客服。");
    }

    @Test
    public void userWithoutRealNameOrAlipayIsSentToSetThemUp() {
        ActivityController<WithdrawActivity> screen = withdraw(Screens.BUYER, Screens.BUYER_PASSWORD, "去设置");
        WithdrawActivity withdraw = screen.get();
        assertEquals("完成实名认证和账户设置即可提现", Screens.text(withdraw, R.id.mTextHint));
        ((EditText) withdraw.findViewById(R.id.mEditAmount)).setText("100");
        withdraw.findViewById(R.id.mBtnWithdraw).performClick();
        // Real-name verification is checked before the amount is sent.
        MeTab.waitSnackbar(withdraw, "请先完成实名认证");
        // Taps the set-up text inside the verification row, which opens the real-name screen.
        Screens.tap(withdraw.findViewById(R.id.mTextCertification), "去设置");
        Screens.started(withdraw, RealNameActivity.class);

        Screens.tap(withdraw.findViewById(R.id.mTextAliPay), "去设置");
        AliPaySettingActivity alipay = Screens.next(withdraw, AliPaySettingActivity.class);
        EditText account = alipay.findViewById(R.id.mEditAccount);
        EditText name = alipay.findViewById(R.id.mEditName);
        alipay.findViewById(R.id.mBtnBind).performClick();
        MeTab.waitSnackbar(alipay, "请输入支付宝账号");
        account.setText("buyer@pay.example");
        alipay.findViewById(R.id.mBtnBind).performClick();
        MeTab.waitSnackbar(alipay, "请输入支付宝实名认证姓名");
        name.setText("李小鞋");
        alipay.findViewById(R.id.mBtnBind).performClick();
        // Binding asks for the account first, then the name, each by snackbar, and succeeds once
        // both are filled.
        Screens.waitFor(() -> Screens.texts(Screens.dialog()).contains("支付宝账号设置成功"));
        Screens.latestDialog().findViewById(R.id.base_dialog_positive).performClick();
        assertTrue(alipay.isFinishing());

        MeTab.comeBack(screen);
        // Coming back reloads the withdraw screen, which now shows the newly bound account.
        Screens.waitFor(() -> Screens.text(withdraw, R.id.mTextAliPay).equals("buyer@pay.example"));
    }
}
