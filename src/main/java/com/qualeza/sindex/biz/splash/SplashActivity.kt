/*
 * Splash screen that holds back third-party SDK setup until privacy consent is given, then moves
 * to FrameActivity. While the consent preference is still true, it shows PrivacyDialog and waits.
 * Accepting clears the preference, grants JCollection auth, initializes the SDKs and jumps. On
 * later launches it initializes the SDKs at once, requests an ad image and schedules a 3-second
 * jump to FrameActivity. The skip button, a tap on the image or onDestroy can cut that jump short;
 * the skipped flag and the removal of jumpRunnable stop the timer from opening FrameActivity a
 * second time.
 */
package com.qualeza.sindex.biz.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.ShareSDK
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.frame.FrameActivity
import com.qualeza.sindex.fileLoader.FileLoader
import com.qualeza.sindex.model.SplashImageRsp
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.CachePolicy
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.startup.StartImageRequest
import com.qualeza.sindex.utils.AppUtils
import com.qualeza.sindex.utils.IntentNavigator
import com.easemob.easeui.controller.EaseUI
import com.easemob.easeui.glide.GlideApp
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.ixlelor.core.FqlPaySDK
import com.peltatec.base.preference.PreferenceUtil
import com.umeng.commonsdk.UMConfigure
import com.uuzuche.lib_zxing.activity.ZXingLibrary

class SplashActivity : LoadingStateActivity() {

    /**
     * This stays null until the ad request succeeds, and taps on the image branch on whether it is
     * set.
     */
    private var splashImage: SplashImageRsp? = null
    /**
     * Handler() binds to the looper of the creating thread, which here is the main thread.
     */
    private val handler = Handler()
    private var skipped = false
    /**
     * It is lazy so that the same Runnable instance is both posted and removed, since
     * removeCallbacks matches by identity.
     */
    private val jumpRunnable by lazy {
        Runnable {
            if (!skipped) {
                goToFrame()
            }
        }
    }
    private val privacyDialog by lazy {
        PrivacyDialog(this).apply {
            setListener {
                // Writing false sends every later launch down the timed path in initData instead
                // of showing the dialog again.
                PreferenceUtil.putBoolean(R.string.splash_pre_privacy, false)
                // 数据采集
                JCollectionAuth.setAuth(applicationContext, true)
                //初始化三方SDK
                initSdks()
                goToFrame()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_splash, false)
    }

    override fun initView() {
    }

    override fun onPause() {
        super.onPause()
        JPushInterface.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        JPushInterface.onResume(this)
    }

    override fun onDestroy() {
        // A splash left before the timeout opens no main screen afterwards
        handler.removeCallbacks(jumpRunnable)
        super.onDestroy()
    }

    override fun initData() {
        // An empty URL is loaded first so the placeholder fills the view before any ad image is
        // known.
        showImage("")
        findViewById<TextView>(R.id.mTextVersion).text = AppUtils.getAppVersionName(this)
        // The default of true means the dialog appears until consent has been stored.
        if (PreferenceUtil.getBoolean(R.string.splash_pre_privacy, true)) {
            privacyDialog.show()
        } else {
            //非首次启动的时候才有超时跳转
            handler.postDelayed(jumpRunnable, 3000)
            //初始化三方SDK
            initSdks()
            //请求闪屏图片地址
            requestSplashImage()
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.mImageLanuch).setOnClickListener {
            // With an ad loaded, the timed jump is cancelled first. For any type other than the
            // three handled, the listener returns before finish(), so the splash stays on screen.
            if (splashImage != null) {
                handler.removeCallbacks(jumpRunnable)
                when (splashImage?.resourceable_type) {
                    "ShoeSku" -> {
                        val intent = Intent(this, FrameActivity::class.java)
                        intent.putExtra("resource_type", splashImage?.resourceable_type)
                        intent.putExtra("resource_id", splashImage?.resourceable_id?.toInt())
                        startActivity(intent)
                    }
                    "le_hua_ka", "Url" -> {
                        val url = splashImage?.url
                        val title = splashImage?.title
                        IntentNavigator.openWeb(this, url, title, true)
                    }
                    else -> {
                        return@setOnClickListener
                    }
                }
                // The branch above has already started its own destination, so this only closes
                // the splash.
                finish()
            } else {
                // With no ad loaded, a tap acts exactly like the skip button.
                skipped = true
                goToFrame()
            }
        }
        findViewById<Button>(R.id.mBtnSkip).setOnClickListener {
            skipped = true
            goToFrame()
        }
    }

    /**
     * 去首页
     */
    private fun goToFrame() {
        // Every call starts a new FrameActivity, which is why callers set skipped or remove
        // jumpRunnable before reaching it.
        startActivity(Intent(this, FrameActivity::class.java))
        finish()
    }

    /**
     * 展示广告图
     */
    private fun showImage(imageUrl: String) {
        GlideApp.with(this).load(imageUrl).placeholder(R.drawable.default_splash).centerCrop().into(findViewById<ImageView>(R.id.mImageLanuch))
    }

    /**
     * 请求闪屏图片地址
     */
    private fun requestSplashImage() {
        NetClient.request(object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                // The image is replaced only when the transport code and the body's success flag
                // both pass. Otherwise splashImage stays null and a tap acts as a skip.
                if (code == ResultCode.SUCCESS && response.success) {
                    splashImage = response.parseBody(StartImageRequest::class.java)
                    showImage(splashImage?.image.orEmpty())
                }
            }
        }, CachePolicy.ONLY_NET, StartImageRequest())
    }

    /**
     * 初始化各种sdk
     */
    private fun initSdks() {
        //环信接口的使用
        EaseUI.getInstance().init(this)
        //初始化ShareSdk
        ShareSDK.initSDK(this)
        //设置极光推送debug模式
        JPushInterface.setDebugMode(false)
        //极光推送初始化
        JPushInterface.init(applicationContext)
        //关闭SmartPush
        JPushInterface.setSmartPushEnable(applicationContext, false)
        //初始化友盟统计sdk
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        //FqlPaySDK初始化
        FqlPaySDK.with(this)
                .setClientId("get")
                .setDebug(false)
                .setReadSms(false)
                .init()
        //二维码扫描组件
        ZXingLibrary.initDisplayOpinion(this)
        // Fresco's main disk cache is rooted at the directory that FrescoCacheFileSupplier
        // returns.
        Fresco.initialize(this, buildImagePipelineConfig())
        // 自动登录
        User.autoLogin(this)
        FileLoader.instance.setHandler(Handler())
    }

    private fun buildImagePipelineConfig(): ImagePipelineConfig {
        val diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPathSupplier(FrescoCacheFileSupplier)
                .build()

        // Downsampling is enabled alongside the custom disk cache location.
        return ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build()
    }
}
