/*
 * Signs a user in either with a typed name and password or through a third-party authorization via
 * ShareSDK, then marks the shared User as logged in. Every method shares the lazily bound views
 * and the single User from User.current(). initData sets up the title bar, the agreement checkbox
 * and the saved credentials, and initListeners wires the buttons. Both login paths need the
 * agreement box ticked and call NetClient.requestNet. On success they copy the server's user
 * fields into mUser and save it, run User.initAfterLogin, post an event on the default EventBus
 * and finish.
 */
package com.qualeza.sindex.biz.personal.user

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.personal.change.ForgetPasswordActivity
import com.qualeza.sindex.c.UnusedHolder
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.user.OauthRequest
import com.qualeza.sindex.net.user.SignInRequest
import com.qualeza.sindex.span.ProtocolClickSpan
import com.qualeza.sindex.utils.AppUtils
import com.qualeza.sindex.utils.ToastUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import com.peltatec.base.util.DisplayUtils
import org.simple.eventbus.EventBus

class LoginActivity : LoadingStateActivity() {

    /**
     * Content root, passed to AppUtils.hideKeyboard before a password login starts.
     */
    private val mRootView by lazy {
        findViewById<View>(android.R.id.content)
    }
    private val mEditName by lazy {
        findViewById<EditText>(R.id.login_edit_name)
    }
    private val mEditPwd by lazy {
        findViewById<EditText>(R.id.login_edit_password)
    }
    private val mCheckBox by lazy {
        findViewById<CheckBox>(R.id.login_cb_protocol)
    }
    /**
     * Resolved once on first use; both login paths change and save() this same instance rather
     * than building a new User.
     */
    private val mUser by lazy {
        User.current()
    }
    /**
     * Provider key sent in the OAuth request and stored as mUser.provider; handleAuthResult
     * overwrites it before every request, so the initial value is never sent.
     */
    private var mProvider = "weibo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun initView() {}

    override fun initData() {
        initTitleBar()
        initProtocolText()
        initInputs()
    }

    override fun initListeners() {
        // The keyboard is hidden before validation, so a snackbar from doLogin is not covered by
        // it.
        findViewById<View>(R.id.login_btn_sign_in).setOnClickListener {
            AppUtils.hideKeyboard(this, mRootView)
            doLogin()
        }
        //忘记密码
        findViewById<View>(R.id.login_text_forget_password).setOnClickListener {
            startActivity(Intent(this, ForgetPasswordActivity::class.java))
        }
        //微信
        findViewById<View>(R.id.login_image_wechat).setOnClickListener {
            // Third-party login stops with a snackbar unless the agreement box is ticked, the same
            // rule doLogin checks last.
            if (mCheckBox.isChecked) {
                ToastUtils.showToast(this, "正在唤起微信登录...")
                val platform = ShareSDK.getPlatform(Wechat.NAME)
                authorize(platform)
            } else {
                showTip(getString(R.string.user_hint_protocol))
            }
        }
        //微博
        findViewById<View>(R.id.login_image_weibo).setOnClickListener {
            if (mCheckBox.isChecked) {
                ToastUtils.showToast(this, "正在唤起微博登录...")
                val platform = ShareSDK.getPlatform(SinaWeibo.NAME)
                authorize(platform)
            } else {
                showTip(getString(R.string.user_hint_protocol))
            }
        }
    }

    /** 初始化账号密码*/
    private fun initInputs() {
        mEditName.setText(mUser.name ?: "")
        mEditPwd.setText(mUser.password ?: "")
        val provider = mUser.provider
        // A password login stores an empty provider, so only a previous third-party login leads to
        // the badge popup.
        if (provider.isNullOrEmpty()) return
        // Posted 1000 ms later so the icons have been laid out and getLocationOnScreen reports
        // their real position.
        Handler().postDelayed({ showLastLoginPopup() }, 1000)
    }

    /** 初始化协议*/
    private fun initProtocolText() {
        mCheckBox.text = SpannableString(getString(R.string.login_protocol)).apply {
            val userPtl = ProtocolClickSpan(applicationContext).apply {
                setTitle("用户协议")
                setUrl("https://app.example/agreement.html")
                setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
            }
            // Offsets are character indices into the login_protocol string, so characters 6 to 9
            // become the first link and 13 to 17 the second; changing that string means moving
            // these ranges too.
            setSpan(userPtl, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyPtl = ProtocolClickSpan(applicationContext).apply {
                setTitle("隐私权政策")
                setUrl("https://www.app.example/static/privacyPolicy.html?type=index")
                setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
            }
            setSpan(privacyPtl, 13, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the spans receive no clicks; the transparent highlight
        // removes the tint drawn over a pressed link.
        mCheckBox.movementMethod = LinkMovementMethod.getInstance()
        mCheckBox.highlightColor = Color.TRANSPARENT
    }

    /** 初始化标题栏*/
    private fun initTitleBar() {
        setActionBarTitle("登录")
        actionBar.setRightText("注册", resources.getColor(R.color.color_text_black)) {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /** 显示上次登录方式*/
    private fun showLastLoginPopup() {
        // "weixin" anchors to the WeChat icon and "weibo" to the Weibo icon; any other stored
        // value leaves the anchor null.
        val anchorView = when (mUser.provider ?: "") {
            "weixin" -> findViewById<ImageView>(R.id.login_image_wechat)
            "weibo" -> findViewById(R.id.login_image_weibo)
            else -> null
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val imageView  = ImageView(this@LoginActivity).apply {
                setImageResource(R.drawable.ico_last_login)
            }
            addView(imageView, LinearLayout.LayoutParams(DisplayUtils.dp2px(100f), DisplayUtils.dp2px(50f)).apply {
                setMargins(0, DisplayUtils.dp2px(20f), 0, 0)
            })
        }
        // The popup is not focusable and is outside-touchable, so taps elsewhere dismiss it while
        // the screen keeps input; the transparent background keeps only the badge image visible.
        val popup = PopupWindow(layout, DisplayUtils.dp2px(100f), DisplayUtils.dp2px(70f)).apply {
            isFocusable = false
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val location = intArrayOf(0, 0)
        // With a null anchor the location stays (0, 0) and the height counts as 0.
        anchorView?.getLocationOnScreen(location)
        // Example: an icon at screen (300, 1500) that is 48 px tall, with 10 dp = 30 px, places
        // the popup's top-left at (270, 1452).
        val offsetX = location[0] - DisplayUtils.dp2px(10f)
        val offsetY = location[1] - (anchorView?.height ?: 0)
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, offsetY)
        // Moves the badge up 10 dp and back once per second, reversing direction for up to 1000
        // repeats.
        layout.getChildAt(0).let { imageView ->
            TranslateAnimation(0f, 0f, 0f, -DisplayUtils.dp2px(10f).toFloat()).apply {
                duration = 1000
                repeatCount = 1000
                repeatMode = Animation.REVERSE
                imageView.animation = this
                startNow()
            }
        }
    }

    /** 发起登录*/
    private fun doLogin() {
        //校验输入内容是否正常
        val name = mEditName.text.toString().trim()
        val pwd = mEditPwd.text.toString().trim()
        // Checks run in order: empty name, then empty password, then the unticked box; the first
        // failure shows a snackbar and returns before any request is made.
        if (name.isEmpty()) {
            showTip("账号不能为空")
            return
        } else if (pwd.isEmpty()) {
            showTip("密码不能为空")
            return
        } else if (!mCheckBox.isChecked) {
            showTip(getString(R.string.user_hint_protocol))
            return
        }
        //更新用户信息
        mUser.apply {
            this.name = name
            password = pwd
        }
        //发起请求
        showProgress()
        NetClient.requestNet(
            object : ResultCallback {
                override fun onResult(
                    code: Int,
                    response: ApiResponse,
                    from: DataFrom
                ) {
                    val rsp = response.parseBody(SignInRequest::class.java)
                    if (code == ResultCode.SUCCESS) {
                        if (rsp != null && rsp.user != null) {
                            mUser.apply {
                                isLogin = 1
                                userId = rsp.user!!.id.toString()
                                this.name = rsp.user!!.nick_name
                                avatorUrl = rsp.user!!.avator_url
                                phone = rsp.user!!.phone
                                // Clearing the provider and token stops initInputs from showing a
                                // last-login badge after a password login.
                                provider = ""
                                token = ""
                                save()
                            }.run { User.initAfterLogin(this@LoginActivity)
                                EventBus.getDefault().post(UnusedHolder())
                                finish()
                            } ?: run {
                                ToastUtils.showToast(this@LoginActivity, "网络异常")
                            }
                        } else {
                            ToastUtils.showToast(this@LoginActivity, "网络异常")
                        }
                    } else {
                        // A non-success code marks the user logged out and saves, then shows the
                        // server message, or a fallback when the message is null.
                        mUser.apply {
                            isLogin = 0
                            save()
                        }
                        ToastUtils.showToast(this@LoginActivity, response.message ?: "网络异常")
                    }
                    hideProgress()
                }
            },
            SignInRequest(name, pwd, "", "")
        )
    }

    /** 授权登录*/
    private fun authorize(platform: Platform) {
        platform.SSOSetting(false)
        // Results arrive through this listener; only onComplete goes on to a server request.
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(
                platform: Platform,
                i: Int, hashMap: HashMap<String, Any>
            ) {
                handleAuthResult(platform, hashMap)
            }

            // Error and cancel both end with the same snackbar and send nothing.
            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                showTip("获取授权信息失败，请重新授权登陆")
            }

            override fun onCancel(platform: Platform, i: Int) {
                showTip("获取授权信息失败，请重新授权登陆")
            }
        })
        // Starts the authorization whose outcome reaches the listener set above.
        platform.showUser(null)
    }

    /** 处理第三方登录授权结果*/
    private fun handleAuthResult(platform: Platform, map: HashMap<String, Any>) {
        ToastUtils.showToast("第三方登录ing...")
        // Platform names other than "SinaWeibo" and "Wechat" fall back to "qq".
        mProvider =
            when (platform.name) {
                "SinaWeibo" -> "weibo"
                "Wechat" -> "weixin"
                else -> "qq"
            }
        val db = platform.db
        val token = db.token ?: ""
        // An empty or null token ends the flow here, before the account is removed or a request is
        // sent.
        if (token.isEmpty()) {
            showTip("获取授权信息失败，请重新授权登陆")
            return
        }
        // Only the exact value "女" maps to "female"; null or any other value gives "male".
        val gender = if ("女" == db.userGender) "female" else "male"
        val expires_time = db.expiresTime
        val nickname = db.userName ?: ""
        // For WeChat the id comes from the result map's "unionid" entry; other platforms use the
        // stored user id.
        val uid = if (platform.name == Wechat.NAME) map["unionid"].toString() else db.userId ?: ""
        val avatarUrl = db.userIcon ?: ""
        //删除第三方授权信息
        platform.removeAccount()
        //发起登录请求
        NetClient.requestNet(
            ResultCallback { code, response, _ ->
                val data = response.parseBody(OauthRequest::class.java)
                // A success that carries a user fills and saves mUser, clearing the password, and
                // returns early so the message toast below is skipped. A success without a user
                // falls through to show response.message.
                if (code == ResultCode.SUCCESS) {
                    if (data != null && data.user != null) {
                        mUser.apply {
                            userId = data.user!!.id.toString()
                            name = data.user!!.nick_name
                            password = ""
                            this.token = token
                            phone = data.user!!.phone
                            provider = mProvider
                            avatorUrl = data.user!!.avator_url
                            isLogin = 1
                            save()
                        }.run {
                            ToastUtils.showToast("第三方登录成功")
                            User.initAfterLogin(this@LoginActivity)
                            EventBus.getDefault().post(UnusedHolder())
                            finish()
                            return@ResultCallback
                        }
                    }
                    ToastUtils.showToast(this@LoginActivity, response.message)
                } else {
                    ToastUtils.showToast("第三方登录失败，请重新登录")
                }
            },
            OauthRequest(nickname, gender, uid, mProvider, token, avatarUrl, expires_time)
        )
    }

    /**
     * Snackbar on the window's decor view with the accent background; every validation and
     * authorization failure on this screen reports through here.
     */
    private fun showTip(text: String) {
        SnackbarBuilder.create(window.decorView)
            .apply {
                setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.colorAccent))
                setMessage(text)
            }.show()
    }
}
