/*
 * Runs account cancellation: initData fetches a notice and shows it as HTML, and the agree button
 * asks for confirmation. A confirmed request clears local login, chat and payment state before
 * leaving the screen. If either request fails, a snackbar appears over the content view.
 */
package com.qualeza.sindex.biz.personal

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.model.personal.LogoutNoteBean
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.account.CancelAccountRequest
import com.qualeza.sindex.net.account.CancelAccountNoticeRequest
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.PaySdkHelper
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import com.easemob.chat.EMChatManager
import kotlinx.android.synthetic.main.activity_logout.*

class LogoutActivity : LoadingStateActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_logout)
  }

  override fun initView() {}

  override fun initData() {
    setActionBarTitle("账户注销")
    loadLogoutNote()
  }

  // Sends the cancellation with no parameters of its own, and only the response code and flag are
  // read, not its body.
  private fun requestLogout() {
    NetClient.requestNet(object : ResultCallback {
      override fun onResult(requestId: Int, result: ApiResponse, from: DataFrom?) {
        // Both the result code and the success flag must hold; anything else counts as failure,
        // and the user stays logged in.
        if (result.code == ResultCode.SUCCESS && result.success) {
          User.logout()
          EMChatManager.getInstance().logout(true)
          PaySdkHelper.clearUserData()
          // The screen closes only after the three clear calls above have returned.
          onBackPressed()
        } else {
          showSnackBar("获取数据失败")
        }
      }
    }, CancelAccountRequest())
  }

  private fun loadLogoutNote() {
    NetClient.requestNet(object : ResultCallback {
      override fun onResult(requestId: Int, result: ApiResponse, from: DataFrom?) {
        if (result.code == ResultCode.SUCCESS && result.success) {
          displayNote(result.parseBody(CancelAccountNoticeRequest::class.java))
        } else {
          showSnackBar("获取数据失败")
        }
      }
    }, CancelAccountNoticeRequest())
  }

  private fun displayNote(bean: LogoutNoteBean) {
    // FROM_HTML_MODE_LEGACY separates block elements with blank lines, as the older Html behaviour
    // did.
    mTextNotice.text = HtmlCompat.fromHtml(bean.message, HtmlCompat.FROM_HTML_MODE_LEGACY)
  }

  override fun initListeners() {
    mBtnAgree.setOnClickListener {
      DialogUtils.showTitledConfirmDialog(this, "账户注销确认", "提交申请后, 将不能再进行购买、鉴定等交易行为, 账户注销后, 您在平台的所有权益也将一并失效。", "确认注销", DialogInterface.OnClickListener { dialog, which ->
        requestLogout()
        // requestLogout is asynchronous, so the dialog is dismissed right away rather than after
        // the server answers.
        dialog.dismiss()
      }, "暂不注销", DialogInterface.OnClickListener { dialog, which ->
        dialog.dismiss()
      })
    }
  }

  // The view is resolved on the first snackbar, after setContentView, and then reused;
  // android.R.id.content is the root that holds this layout.
  private val snackBarView by lazy { findViewById<View>(android.R.id.content) }
  private fun showSnackBar(msg: String) {
    SnackbarBuilder.create(snackBarView).apply {
      setColor(ContextCompat.getColor(this@LogoutActivity, R.color.colorAccent))
      setMessage(msg)
      show()
    }
  }
}
