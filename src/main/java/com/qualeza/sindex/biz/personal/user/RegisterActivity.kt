/*
 * Runs phone-number sign-up: the user requests an SMS code, enters it with a password, ticks the
 * agreement box and submits. requestSmsCode and doRegister validate the phone field the same way
 * before sending a request through NetClient, and their callbacks drive the UI. A successful code
 * request starts SmsCountDownTimer, which shares secondsLeft with requestSmsCode to block resends
 * until the 90-second window ends. A successful sign-up writes the returned account into
 * User.current(), then closes this screen and opens FrameActivity. Touches outside a focused text
 * field dismiss the soft keyboard.
 */
package com.qualeza.sindex.biz.personal.user

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.frame.FrameActivity
import com.qualeza.sindex.model.user.SignUpRsp
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.user.SendRegisterCodeRequest
import com.qualeza.sindex.net.user.SignUpRequest
import com.qualeza.sindex.span.ProtocolClickSpan
import com.qualeza.sindex.utils.AppUtils
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import java.util.UUID
import java.util.regex.Pattern

class RegisterActivity : LoadingStateActivity() {
    /**
     * Views are looked up lazily on first access, so none may be touched before setContentView in
     * onCreate has run.
     */
    private val rootView by lazy { findViewById<View>(android.R.id.content) }
    private val editPhone by lazy { findViewById<EditText>(R.id.regist_edit_phone) }
    private val editCode by lazy { findViewById<EditText>(R.id.regist_edit_sms) }
    private val btnSendSms by lazy { findViewById<Button>(R.id.regist_btn_send_sms) }
    private val editPassword by lazy { findViewById<EditText>(R.id.regist_edit_password) }
    private val checkBoxProtocol by lazy { findViewById<CheckBox>(R.id.regist_cb_protocol) }
    /**
     * 90000 ms in total with a tick every 1000 ms, matching the 90 seconds written to secondsLeft
     * in startCountDown.
     */
    private val timeCount by lazy { SmsCountDownTimer(90000, 1000) }

    /**
     * Seconds left before another code may be requested; zero or less means a request is allowed.
     */
    private var secondsLeft = 0
    /**
     * True while a code request is in flight, so repeated taps before the reply send only one
     * request.
     */
    private var isSending = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_regist)
    }

    override fun initView() {
        // The layout is shared with RegistActivity; this screen sends a generated name, so it asks for none.
        findViewById<View>(R.id.regist_edit_name).visibility = View.GONE
    }

    override fun initData() {
        setActionBarTitle("注册")
        initAgreementText()
    }

    override fun initListeners() {
        btnSendSms.setOnClickListener {
            AppUtils.hideKeyboard(this, rootView)
            requestSmsCode()
        }

        findViewById<View>(R.id.regist_btn_submit).setOnClickListener {
            doRegister()
        }
    }

    /**
     * 注册
     */
    private fun doRegister() {
        // A random UUID with its hyphens removed gives 32 hex characters, sent as the nickname so
        // the user never types one.
        val nickName = UUID.randomUUID().toString().replace("-", "")
        val password = editPassword.text.toString().trim()
        val phone = editPhone.text.toString().trim()
        val code = editCode.text.toString().trim()

        // Checks run in this order and only the first failure is shown. For example, a valid phone
        // with code "1234" stops at the code-length tip and never reaches the password checks.
        // Code length is checked only from below.
        if (phone.isEmpty()) {
            showTip("请输入手机号码")
        } else if (!isValidPhone(phone)) {
            showTip("请填写有效的手机号码")
        } else if (code.isEmpty()) {
            showTip("手机验证码是必填的")
        } else if (code.length < 6) {
            showTip("手机验证码不正确")
        } else if (password.isEmpty()) {
            showTip("请输入密码")
        } else if (password.length < 6) {
            showTip("密码要大于6位")
        } else if (nickName.isEmpty()) {
            showTip("昵称不能为空")
        } else if (!checkBoxProtocol.isChecked) {
            showTip(getString(R.string.user_hint_protocol))
        } else {
            AppUtils.hideKeyboard(this, rootView)
            showProgress()

            NetClient.requestNet(object : ResultCallback {
                override fun onResult(resultCode: Int, response: ApiResponse, from: DataFrom) {
                    // Hidden before the result is examined, so the spinner clears on every
                    // outcome, including a non-success result code, which shows nothing else.
                    hideProgress()
                    if (resultCode == ResultCode.SUCCESS) {
                        if (response.success) {
                            val rsp = response.parseBody(SignUpRequest::class.java) as SignUpRsp

                            // The server reply supplies the name, phone, id and avatar, and the
                            // password is the one typed here. The user is marked logged in before
                            // save().
                            val user = User.current()
                            user.password = password
                            user.name = rsp.nick_name
                            user.phone = rsp.phone
                            user.userId = "" + rsp.id
                            user.avatorUrl = rsp.avator_url
                            user.isLogin = 1
                            user.provider = ""
                            user.token = ""
                            user.save()

                            // The screen is finished only when the dialog is confirmed, and
                            // initAfterLogin runs on the saved user before FrameActivity starts.
                            DialogUtils.showAlertDialogWithListener(this@RegisterActivity, "注册成功", "好的", DialogInterface.OnClickListener { dialogInterface, i ->
                                dialogInterface.dismiss()

                                finish()

                                User.initAfterLogin(this@RegisterActivity)
                                startActivity(Intent(this@RegisterActivity, FrameActivity::class.java))
                            })
                        } else {
                            DialogUtils.showToast(this@RegisterActivity, response.message)
                        }
                    }
                }
            }, SignUpRequest(phone, code, password, nickName))
        }
    }

    /**
     * 初始化用户协议与隐私政策提示文本
     */
    private fun initAgreementText() {
        //设置用户协议＋隐私政策

        val span = SpannableString("点击下一步表示你已同意用户协议与隐私政策")
        val agreeSpan = ProtocolClickSpan(applicationContext)
        agreeSpan.setTitle("用户协议")
        agreeSpan.setUrl("https://app.example/agreement.html")
             agreeSpan.setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))

        // Offsets are character indexes into the text above. 11 to 15 covers the four characters
        // of 用户协议, and 16 to 20 covers 隐私政策 after the single joining character. Editing the
        // sentence means recounting both ranges.
        span.setSpan(agreeSpan, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privateSpan = ProtocolClickSpan(applicationContext)
        privateSpan.setTitle("隐私政策")
        privateSpan.setUrl("https://www.company.example/static/privacyPolicy.html?type=index")
                privateSpan.setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))

        span.setSpan(privateSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        checkBoxProtocol.text = span
        // Without LinkMovementMethod the clickable spans would not receive taps. The transparent
        // highlight removes the tint drawn over a pressed link.
        checkBoxProtocol.movementMethod = LinkMovementMethod.getInstance()
        checkBoxProtocol.highlightColor = Color.TRANSPARENT
    }

    private fun requestSmsCode() {
        val phone = editPhone.text.toString().trim()
        if (phone.isEmpty()) {
            showTip("请输入手机号码")
        } else if (!isValidPhone(phone)) {
            showTip("请填写有效的手机号码")
        } else {
            // A running countdown leaves secondsLeft above zero, so taps during it do nothing and
            // show no tip. startCountDown also makes the button unclickable.
            if (secondsLeft <= 0) {
                if (isSending) {
                    return
                }
                isSending = true
                NetClient.requestNet(object : ResultCallback {
                    override fun onResult(resultCode: Int, response: ApiResponse, from: DataFrom) {
                        // Cleared on every reply so a failed request can be retried at once, and
                        // only a successful one starts the countdown.
                        isSending = false
                        if (resultCode == ResultCode.SUCCESS) {
                            if (response.success) {
                                startCountDown()
                            } else {
                                DialogUtils.showToast(this@RegisterActivity, response.message)
                            }
                        } else {
                            DialogUtils.showToast(this@RegisterActivity, "网络异常，请重新提交")
                        }
                    }
                }, SendRegisterCodeRequest(phone))
            }
        }
    }

    private fun startCountDown() {
        timeCount.start()
        // Set to 90 so the button shows the full window and each tick counts down from there.
        secondsLeft = 90
        btnSendSms.setBackgroundColor(Color.parseColor("#EFF0F4"))
        btnSendSms.setTextColor(Color.parseColor("#8B8E97"))
        btnSendSms.text = secondsLeft.toString()
        btnSendSms.isClickable = false
    }

    /**
     * A press that lands outside the focused EditText hides the keyboard before normal dispatch.
     * Other actions go straight to the window and fall back to onTouchEvent, the same path
     * Activity.dispatchTouchEvent takes apart from its press handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideEditText(currentFocus, ev)) {
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Returns false when nothing or a non-EditText has focus, so the keyboard is left alone in
     * that case.
     */
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val loc = intArrayOf(0, 0)
            v.getLocationInWindow(loc)
            val left = loc[0]
            val top = loc[1]
            val right = loc[0] + v.width
            val bottom = loc[1] + v.height
            // Event coordinates are compared with the field's position in the window, and the
            // edges count as outside. For a field at x 40 with width 200, a touch at x 240 hides
            // the keyboard.
            return event.x <= left || event.x >= right || event.y <= top || event.y >= bottom
        }
        return false
    }

    /**
     * The whole string must be exactly 11 digits with a leading 1. "12345678901" passes, while
     * "1234567890" (10 digits) and "22345678901" fail.
     */
    private fun isValidPhone(phone: String): Boolean {
        val p = Pattern.compile("[1]\\d{10}")
        val m = p.matcher(phone)
        return m.matches()
    }

    /**
     * An inner class, so its callbacks can update secondsLeft and the send button of this
     * activity.
     */
    inner class SmsCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Each tick lowers the shared counter by one and shows it on the button, so
            // requestSmsCode still rejects taps while the counter is positive.
            secondsLeft--
            btnSendSms.text = secondsLeft.toString()
        }

        /**
         * Forces secondsLeft to 0 whatever count the ticks reached, which reopens requestSmsCode
         * and restores the button's label, click state and colours.
         */
        override fun onFinish() {
            secondsLeft = 0
            btnSendSms.text = "获取验证码"
            btnSendSms.isClickable = true
            btnSendSms.setBackgroundColor(Color.parseColor("#2C3246"))
            btnSendSms.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    /**
     * Validation messages appear as a snackbar on the decor view in the accent colour, while
     * server and network errors use toasts.
     */
    private fun showTip(msg: String) {
        SnackbarBuilder.make(window.decorView).run {
            setColor(ContextCompat.getColor(this@RegisterActivity, R.color.colorAccent))
            setMessage(msg)
            show()
        }
    }
}
