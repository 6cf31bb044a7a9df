package com.qualeza.sindex.biz

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.frame.FrameActivity
import com.qualeza.sindex.biz.personal.address.manager.AddressManagerActivity
import com.qualeza.sindex.biz.personal.buy.BuyRecordActivity
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity
import com.qualeza.sindex.biz.personal.withdraw.AccountActivity
import com.qualeza.sindex.c.IntValueHolder
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.utils.PaySdkHelper
import kotlinx.android.synthetic.main.webview_activity.*
import org.simple.eventbus.EventBus
import java.net.URLDecoder

class WebActivity : LoadingStateActivity() {
    /**
     * Missing extras become empty strings, so loadUrl and the fallback title never receive null.
     */
    private val url: String by lazy { intent.getStringExtra("url") ?: "" }
    private val titleText: String by lazy { intent.getStringExtra("title") ?: "" }
    private val isFromJpush: Boolean by lazy { intent.getBooleanExtra("fromJpush", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
    }

    /**
     * Toolbar back and system back share one path, so both respect page history and the push case.
     */
    override fun onBackClicked() {
        handleBack()
    }

    override fun onBackPressed() {
        handleBack()
    }

    private fun handleBack() {
        // Opened from a push notification: go to the main screen instead of just closing
        if (isFromJpush) {
            startActivity(Intent(this, FrameActivity::class.java))
            finish()
            return
        }
        // For example, after following two links in the page, two back presses return to the first
        // page and a third closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun initView() {
        initWebView()
    }

    private fun initWebView() {
        val webSettings = mWebView.settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // Pages never load http subresources inside an https page.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        mWebView.requestFocus()
        // Returning false from handleUrl lets the WebView load the URL itself; true stops the
        // load.
        mWebView.webViewClient = object : UrlWebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(url)
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // At 100 the bar is hidden after a 500 ms delay, posted on the main thread where
                // WebChromeClient callbacks run.
                if (newProgress == 100) {
                    Handler().postDelayed({ progressBar.visibility = View.GONE }, 500)
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A null or empty page title falls back to the "title" extra.
                setActionBarTitle(if (title == null || title.isEmpty()) titleText else title)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Only one pending request is held; a newer chooser replaces the older callback.
                this@WebActivity.filePathCallback = filePathCallback
                // An empty image row is inserted first so the camera writes into it; the !! throws
                // if the insert returns null.
                outputUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
                val intent = Intent(
                    if (TextUtils.equals(
                            fileChooserParams.acceptTypes[0],
                            "image/*"
                        )
                    )
                        MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER)
                // Returning true commits to answering filePathCallback later, in onActivityResult.
                return true
            }
        }
    }

    /**
     * Open so that initWebView can subclass it and add the URL hook.
     */
    open inner class UrlWebViewClient : WebViewClient()

    override fun initData() {
        mWebView.loadUrl(url)
    }

    override fun initListeners() {
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var outputUri: Uri

    /**
     * Any request code answers the pending callback. On RESULT_OK the page gets the single
     * outputUri; otherwise it gets null, which ends the chooser with no file. Clearing the field
     * afterwards makes later results without a pending chooser do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (filePathCallback != null) {
            val uris = if (resultCode == Activity.RESULT_OK) arrayOf(outputUri) else null
            filePathCallback!!.onReceiveValue(uris)
        }
        filePathCallback = null
    }

    // Intercepts app-specific links; returns true when the page load is handled here
    private fun handleUrl(url: String): Boolean {
        return when {
            // The link is consumed even when User.needLogin returns true, so the page never loads
            // it.
            url.contains("ixlelor_money") -> {
                if (!User.needLogin(this)) {
                    PaySdkHelper.startLekaPay(this)
                }
                true
            }
            // The URL is decoded before parsing so an encoded query still yields the parameter.
            // For example, ...?shoe_orders_wh_pay=42 posts an IntValueHolder holding 42 and then
            // finishes. A missing or non-numeric value posts nothing, but the activity still
            // closes.
            url.contains("shoe_orders_wh_pay") -> {
                val decodeUrl = URLDecoder.decode(url, "UTF-8")
                val parse = Uri.parse(decodeUrl)
                val orderId = parse.getQueryParameter("shoe_orders_wh_pay")?.toIntOrNull()
                if (orderId != null) {
                    EventBus.getDefault().post(IntValueHolder().apply { value = orderId })
                }
                finish()
                true
            }
            // Unknown or missing skip_type values start nothing, yet the link is still consumed.
            url.startsWith("appget://") -> {
                val decodeUrl = URLDecoder.decode(url, "UTF-8")
                val parse = Uri.parse(decodeUrl)
                when (parse.getQueryParameter("skip_type")) {
                    "sell" -> startActivity(Intent(this, SaleRecordActivity::class.java))
                    "order" -> startActivity(Intent(this, BuyRecordActivity::class.java))
                    "pay" -> startActivity(Intent(this, AccountActivity::class.java))
                    "address" -> startActivity(Intent(this, AddressManagerActivity::class.java))
                }
                true
            }
            else -> false
        }
    }

    companion object {
        /**
         * This is the request code for the camera launch; onActivityResult does not compare it.
         */
        private const val REQUEST_CODE_FILE_CHOOSER = 1
    }
}
