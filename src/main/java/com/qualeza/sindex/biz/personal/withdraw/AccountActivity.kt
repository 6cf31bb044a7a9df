/*
 * Shows the user's account. Every resume fetches the account through NetClient, and a successful
 * reply is stored and drawn by renderAccount into the amount, credit and bill views. The loaded
 * flag is shared between loadAccount and its callback, so the progress indicator appears only
 * until the first successful load and later refreshes update the screen without it. renderAccount
 * picks between a credit summary and a fixed borrowing offer from the credit flag, and shows or
 * hides the borrow and bill rows by support_ixlelor. The title bar button opens trade records, the
 * borrow and bill rows start credit auth, and the withdraw button opens WithdrawActivity.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity
import com.qualeza.sindex.model.personal.account.AccountRsp
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.account.AccountRequest
import com.qualeza.sindex.utils.PaySdkHelper
import com.qualeza.sindex.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : LoadingStateActivity() {

    companion object {
    }

    // Becomes true after the first successful load and is never reset; a failed load leaves it
    // false, so the next resume shows progress again.
    private var loaded = false
    private var account: AccountRsp? = null

    override fun initView() {
    }

    private fun loadAccount() {
        // The progress indicator is only shown until the first successful load
        if (!loaded) showProgress()

        val request = AccountRequest()
        NetClient.requestNet(
            object : ResultCallback {
                override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                    // When loaded is already true, this call showed no indicator, so there is
                    // nothing to hide.
                    if (!this@AccountActivity.loaded) this@AccountActivity.hideProgress()

                    // Both the transport code and the response's own success flag must pass;
                    // otherwise only the server message is toasted, and the last render stays on
                    // screen.
                    if (code == ResultCode.SUCCESS && response.success) {
                        this@AccountActivity.loaded = true
                        this@AccountActivity.account =
                            response.parseBody(AccountRequest::class.java)
                        this@AccountActivity.renderAccount(this@AccountActivity.account!!)
                    } else {
                        ToastUtils.showToast(response.message)
                    }
                }
            },
            request
        )
    }

    private fun setupTitleBar() {
        setTitleText("我的账户")
        actionBar.setRightButton("明细",
            View.OnClickListener {
                startActivity(Intent(this@AccountActivity, TradeRecordActivity::class.java))
            })
    }

    // Shrinks characters from start up to end (exclusive) to 28dp; EXCLUSIVE_INCLUSIVE means text
    // later inserted at end would take the small size too.
    private fun makeSmallSpan(text: String, start: Int, end: Int): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(AbsoluteSizeSpan(28, true), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableString
    }

    private fun renderAccount(account: AccountRsp) {
        this.mTextAmount.text = account.total_amount
        this.mTextRemain.text = account.remain_amount
        this.mTextFrozen.text = account.freeze_amount

        // With a null credit both comparisons are false, so the fixed offer branch is taken and
        // the bill row is hidden.
        val canAuthCredit = account.credit?.new_user_flag == 2 || account.credit?.new_user_flag == 3

        if (canAuthCredit) {
            this.mTextCreditHint.setText("可用额度")
            val mTotalCredit = getString(R.string.unit_price, account.credit?.total_avl_credit)
            // The span starts at 1, so the first character of the formatted string keeps the
            // view's size and the rest is shrunk.
            this.mTextAvailableCredit.text = this.makeSmallSpan(mTotalCredit, 1, mTotalCredit.length)
            this.mTextPendBill.text = "${account.bill.month}月待还账单"
            this.mTextPendAmount.text = getString(R.string.unit_price, account.bill.total_un_repay_amount)
            this.mTextRepayDate.text = account.bill.subtitle
        } else {
            this.mTextCreditHint.setText("最高可借")

            // Indices 0 to 5 cover exactly the five digits of 50000, which are shrunk while the
            // rest keeps full size.
            this.mTextAvailableCredit.text = this.makeSmallSpan(
                "50000 首笔免费使用30天", 0, 5)
        }


        // The borrow label and its container share one condition, so they always appear or
        // disappear together.
        this.mTextBrrow.visibility = if (account.support_ixlelor) View.VISIBLE else View.GONE
        this.mBrrowContainer.visibility = if (account.support_ixlelor) View.VISIBLE else View.GONE
        // The bill row needs both Ixlelor support and authorised credit; the borrow entry needs
        // only support.
        this.mBillContainer.visibility = if (account.support_ixlelor && canAuthCredit) View.VISIBLE else View.GONE
    }

    override fun initData() {
        setupTitleBar()
    }

    override fun initListeners() {
        this.mBrrowContainer.setOnClickListener {
            PaySdkHelper.startCreditAuth(this@AccountActivity)
        }

        // Both rows start the same credit-auth flow.
        this.mBillContainer.setOnClickListener {
            PaySdkHelper.startCreditAuth(this@AccountActivity)
        }

        this.mBtnWithdraw.setOnClickListener {
            startActivity(Intent(this@AccountActivity, WithdrawActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including returns from the trade record and withdraw screens
        // opened here.
        loadAccount()
    }
}
