/*
 * Shows whether the user can withdraw and how much, checks the entered amount, and then runs a
 * confirm-then-verify-code flow to submit the withdrawal. Each resume fetches WithdrawUIApi into
 * withdrawInfo and redraws the views from it. The click handlers and both dialogs read that same
 * field. The withdraw button opens WithdrawDialog, whose confirm opens SendCodeDialog, and the
 * code callback then calls submitWithdraw with the amount read again from the edit box. A
 * successful submission shows an alert, and its button closes the code dialog and finishes the
 * activity.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.model.personal.withdraw.WithdrawUIRsp
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.personal.withdraw.WithdrawRequest
import com.qualeza.sindex.net.personal.withdraw.WithdrawUIApi
import com.qualeza.sindex.span.ListenerClickSpan
import com.qualeza.sindex.utils.AppUtils
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : LoadingStateActivity() {
    // Becomes true after the first successful load. Only until then does loading show and hide the
    // progress indicator, so later refreshes on resume run without it.
    private var loaded = false
    private val snackBarView by lazy { findViewById<View>(android.R.id.content) }
    // Created on first use and tied to the activity lifecycle. The entered code is submitted with
    // the amount parsed again from mEditAmount, not passed along from WithdrawDialog.
    private val sendCodeDialog by lazy {
        SendCodeDialog(this).apply {
            setLifecycle(this@WithdrawActivity.lifecycle)
            setListener { code ->
                val amount = this@WithdrawActivity.mEditAmount.text.toString().trim().toFloat()
                submitWithdraw(amount, code)
            }
        }
    }
    // Built on first use, so setServiceRate gets whatever service_rate withdrawInfo holds at that
    // moment. Confirming hands over to the code dialog.
    private val withdrawDialog by lazy {
        WithdrawDialog(this).apply {
            setServiceRate(withdrawInfo.service_rate)
            setListener {
                sendCodeDialog.show()
            }
        }
    }

    // Holds a default WithdrawUIRsp until the first load replaces it. Every view update,
    // validation and dialog reads from here.
    private var withdrawInfo = WithdrawUIRsp()

    // The arrow icon appears only when an item still needs setting, which matches the click
    // handlers that navigate only in that case.
    private fun updateViews() {
        mTextCertification.text = if (withdrawInfo.id_verified) "已认证" else "去设置"
        mTextCertification.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            if (withdrawInfo.id_verified) 0 else R.drawable.svg_arrow_right_gray, 0
        )

        val hasAccountSet = !withdrawInfo.alipay_account.isNullOrEmpty()
        mTextAliPay.text = if (hasAccountSet) withdrawInfo.alipay_account else "去设置"
        mTextAliPay.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            if (hasAccountSet) 0 else R.drawable.svg_arrow_right_gray, 0
        )

        // For example, a remain_amount of 12.5 gives an 18-character string: characters 0 to 14
        // are black and 14 to 18 form the tappable suffix.
        mTextHint.text = if (withdrawInfo.id_verified && hasAccountSet) {
            val hintText = SpannableString("可提现余额￥${withdrawInfo.remain_amount}    全部提现")
            hintText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.color_text_black)),
                0,
                hintText.length - 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The trailing four characters act as a link that fills in the full amount
            hintText.setSpan(
                ListenerClickSpan().apply {
                    setListener {
                        // This only fills the field with the full balance. The amount checks still
                        // run when the button is pressed.
                        mEditAmount.setText(withdrawInfo.remain_amount.toString())
                    }
                },
                hintText.length - 4,
                hintText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            hintText
        } else {
            "完成实名认证和账户设置即可提现"
        }
        // LinkMovementMethod lets the click span receive taps, and the transparent highlight hides
        // the press colour.
        mTextHint.movementMethod = LinkMovementMethod.getInstance()
        mTextHint.highlightColor = Color.TRANSPARENT
    }

    private fun loadWithdrawInfo() {
        if (!loaded) {
            showProgress()
        }
        // Only a success code together with result.success stores the body and redraws. A
        // server-side failure shows its message in a snackbar.
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, result: ApiResponse, from: DataFrom) {
                if (!loaded) {
                    hideProgress()
                }
                if (code == ResultCode.SUCCESS) {
                    if (result.success) {
                        loaded = true
                        withdrawInfo = result.parseBody(WithdrawUIApi::class.java)
                        updateViews()
                    } else {
                        showSnackBar(result.message)
                    }
                }
            }
        }, WithdrawUIApi())
    }

    // Progress is shown for every submission. A business failure appears inside the still-open
    // code dialog so the user can retry, while a network failure uses a snackbar.
    private fun submitWithdraw(amount: Float, verifyCode: String) {
        showProgress()
        val request = WithdrawRequest(amount, verifyCode)
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, result: ApiResponse, from: DataFrom) {
                hideProgress()
                if (code == ResultCode.SUCCESS) {
                    if (result.success) {
                        DialogUtils.showAlertDialogWithListener(
                            this@WithdrawActivity,
                            "您的提现申请已提交!",
                            "好的",
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                // The code dialog stays open until this point and is closed
                                // together with the activity.
                                sendCodeDialog.dismiss()
                                finish()
                            }
                        )
                    } else {
                        sendCodeDialog.setHintMessage(result.message)
                    }
                } else {
                    showSnackBar("网络异常")
                }
            }
        }, request)
    }

    // Uses the android.R.id.content view as the anchor and colorAccent as the colour.
    private fun showSnackBar(message: String) {
        SnackbarBuilder.make(snackBarView).apply {
            setColor(ContextCompat.getColor(this@WithdrawActivity, R.color.colorAccent))
            setMessage(message)
            show()
        }
    }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
    }

    // Reloading on every resume refreshes the state after the user returns from the setting
    // screens opened by the click handlers.
    override fun onResume() {
        super.onResume()
        loadWithdrawInfo()
    }

    override fun initData() {
        setActionBarTitle("提现")
    }

    override fun initListeners() {
        mLayoutVerified.setOnClickListener {
            if (!withdrawInfo.id_verified) {
                val intent = Intent(this, RealNameActivity::class.java)
                startActivity(intent)
            }
        }
        mLayoutAccount.setOnClickListener {
            // An account that is already set cannot be changed from here; the snackbar tells the
            // user so.
            if (withdrawInfo.alipay_account.isNullOrEmpty()) {
                val intent = Intent(this, AliPaySettingActivity::class.java)
                startActivity(intent)
            } else {
                showSnackBar("您已设置支付宝账号，为保护账号安全，如需修改支付宝账号，请联系客服。")
            }
        }
        mBtnWithdraw.setOnClickListener {
            AppUtils.hideKeyboard(this, it)
            val amountText = mEditAmount.text.toString().trim()
            // The checks run in order, so toFloat is only reached once the text is known to be
            // a number.
            val errorMsg = when {
                // Eligibility checks come before the amount checks. For example, "", "0" or "abc"
                // all become 0f and fail, and 50 fails the limit check against a remain_amount of
                // 30.
                !withdrawInfo.id_verified -> "请先完成实名认证"
                withdrawInfo.alipay_account.isNullOrEmpty() -> "请先完成账户设置"
                (amountText.toFloatOrNull() ?: 0f) == 0f -> "请输入正确的提现金额"
                amountText.toFloat() > withdrawInfo.remain_amount -> "不能超过可提现金额"
                else -> null
            }
            if (errorMsg != null) {
                showSnackBar(errorMsg)
            } else {
                // setAmount refreshes the content before each show, so the reused dialog displays
                // the latest amount.
                withdrawDialog.apply {
                    setAmount(amountText.toFloat())
                    show()
                }
            }
        }
    }
}
