/*
 * Shows the about screen: a fixed version label, a protocol line whose two halves open different
 * pages through ProtocolClickSpan, and three rows that each open WebActivity with a title and a
 * bundled asset page.
 */
package com.qualeza.sindex.biz.personal

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.WebActivity
import com.qualeza.sindex.span.ProtocolClickSpan
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : LoadingStateActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)
  }

  private fun initProtocolText() {
    // The text is 12 characters long: the first title takes 0 to 4, " | " takes 4 to 7 and the
    // second title takes 7 to 12, which matches the span ranges below.
    var spannable = SpannableString("用户协议 | 隐私权政策")
    spannable.setSpan(ProtocolClickSpan(this).apply {
      setTitle("用户协议")
      setUrl("https://index.app.example/agreement.html")
      setColor(Color.parseColor("#5C5C5C"))
    }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannable.setSpan(ProtocolClickSpan(this).apply {
      setTitle("隐私权政策")
      setUrl("https://www.app.example/static/privacyPolicy.html?type=index")
      setColor(Color.parseColor("#5C5C5C"))
    }, 7, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    mTextProtocol.text = spannable
    // LinkMovementMethod is what lets the click spans receive taps, and the transparent highlight
    // hides the tint on the pressed span.
    mTextProtocol.movementMethod = LinkMovementMethod.getInstance()
    mTextProtocol.highlightColor = Color.TRANSPARENT
  }

  override fun initView() {
    mTextVersion.text = "V3.3.12"
  }

  override fun initData() {
    setActionBarTitle("关于我们")
    initProtocolText()
  }

  override fun initListeners() {
    // Each row passes title and url extras, and the url points at a file under the app's assets
    // folder.
    mTextCompany.setOnClickListener {
      startActivity(Intent(this, WebActivity::class.java)
        .putExtra("title", "公司信息")
        .putExtra("url", "file:///android_asset/web/companyInfo.html"))
    }
    mTextComplaints.setOnClickListener {
      startActivity(Intent(this, WebActivity::class.java)
        .putExtra("title", "投诉维权")
        .putExtra("url", "file:///android_asset/web/defend.html"))
    }
    mTextContact.setOnClickListener {
      startActivity(Intent(this, WebActivity::class.java)
        .putExtra("title", "联系我们")
        .putExtra("url", "file:///android_asset/web/aboutUs.html"))
    }
  }
}
