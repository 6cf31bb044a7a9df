/*
 * Binds an Alipay account to the user. The bind button trims both fields, and validateInput checks
 * them in order, showing a snackbar for the first empty one. Only when both pass does
 * bindAlipayAccount send a BindAlipayRequest while progress is shown. On success a confirmation
 * dialog finishes the activity when its button is pressed; on failure the server message is shown
 * as a toast and the screen stays open for another try.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.account.BindAlipayRequest
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import kotlinx.android.synthetic.main.activity_alipay_setting.*

class AliPaySettingActivity : LoadingStateActivity() {

    // Resolved lazily on the first snackbar, after onCreate has set the layout, and reused for
    // every later message.
    private val snackBarView by lazy { findViewById<View>(android.R.id.content) }

    override fun initView() {

    }


    // Returns true only when both values are non-empty; account is checked first, so with both
    // empty only the account prompt appears.
    private fun validateInput(account: String, name: String): Boolean {
        val errorMsg: String
        when {
            account.isEmpty() -> {
                errorMsg = "请输入支付宝账号"
            }
            name.isEmpty() -> {
                errorMsg = "请输入支付宝实名认证姓名"
            }
            else -> {
                // The early return skips the snackbar; each of the other two branches assigns
                // errorMsg before it is used.
                return true
            }
        }
        this@AliPaySettingActivity.showSnackBar(errorMsg)
        return false
    }

    private fun bindAlipayAccount(account: String, name: String) {
        this.showProgress()

        // The constructor takes name before account, the reverse of this method's parameter order.
        val request = BindAlipayRequest(name, account)


        NetClient.requestNet(
            object : ResultCallback {
                override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                    // Hidden before branching, so progress ends on both success and failure.
                    this@AliPaySettingActivity.hideProgress()
                    if (code == ResultCode.SUCCESS && response.success) {
                        DialogUtils.showAlertDialogWithListener(
                            this@AliPaySettingActivity,
                            "支付宝账号设置成功",
                            "确定",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    // The activity closes only from the dialog button, after the
                                    // user has seen the confirmation.
                                    finish()
                                }
                            }
                        )
                    } else {
                        DialogUtils.showToast(
                            this@AliPaySettingActivity,
                            response.message
                        )
                    }
                }
            },
            request
        )


    }

    override fun initData() {
        setTitleText("账户设置")
    }

    override fun initListeners() {
        this.mBtnBind.setOnClickListener {
            // Trimming means whitespace-only input counts as empty in validateInput.
            val account = this.mEditAccount.text.toString().trim()
            val name = this.mEditName.text.toString().trim()

            if (this.validateInput(account, name)) {
                this.bindAlipayAccount(account, name)
            }
        }
    }

    private fun showSnackBar(msg: String) {
        val snackbarBuilder = SnackbarBuilder.create(snackBarView)
        // The accent colour is read from resources through ContextCompat for the snackbar
        // background.
        snackbarBuilder.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        snackbarBuilder.setMessage(msg)
        snackbarBuilder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alipay_setting)
    }
}
