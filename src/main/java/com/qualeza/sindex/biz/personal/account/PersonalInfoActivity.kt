/*
 * Shows the current user's avatar, name, description and app version. It offers two actions:
 * opening DeviceActivity, and sending a SendEmailRequest built from the typed email. The request
 * goes through NetClient.requestNet, and its callback shows one toast either way.
 */
package com.qualeza.sindex.biz.personal.account

import android.content.Intent
import android.os.Bundle
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.account.SendEmailRequest
import com.qualeza.sindex.utils.DeviceUtils
import com.qualeza.sindex.utils.DialogUtils
import com.easemob.easeui.glide.GlideApp
import kotlinx.android.synthetic.main.setting_personal_info.*

class PersonalInfoActivity : LoadingStateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_personal_info)
    }

    override fun initData() {
        setActionBarTitle("个人资料")
    }

    override fun initView() {
        val currentUser = User.current()
        GlideApp.with(this)
            .load(currentUser.avatorUrl)
            .circleCrop()
            .placeholder(R.drawable.image_default_bg)
            .into(mImageAvatar)
        mTextName.text = currentUser.name
        mTextSignature.text = currentUser.description
        // The version name gets a V prefix, so 1.2.0 is shown as V1.2.0.
        mTextVersion.text = "V" + DeviceUtils.getAppVersionName(this)
    }

    override fun initListeners() {
        mTextDevice.setOnClickListener {
            startActivity(Intent(this, DeviceActivity::class.java))
        }
        mBtnDownload.setOnClickListener {
            // Leading and trailing spaces are removed before the email goes into the request.
            val email = mEditEmail.text.trim().toString()
            NetClient.requestNet(object : ResultCallback {
                override fun onResult(code: Int, response: ApiResponse, from: DataFrom?) {
                    // On success the body is parsed as SendEmailRequest and its message is shown;
                    // otherwise the response's own message is used.
                    val errMsg = if (response.success) response.parseBody(SendEmailRequest::class.java).message
                    else response.message
                    DialogUtils.showToast(this@PersonalInfoActivity, errMsg)
                }
            }, SendEmailRequest(email))
        }
    }
}
