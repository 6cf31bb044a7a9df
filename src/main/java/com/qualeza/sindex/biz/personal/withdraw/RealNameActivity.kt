/*
 * Runs real-name verification: the user captures the front and back of an ID card in
 * CaptureActivity, enters a phone number, and the data is submitted in two chained requests. Each
 * capture comes back through onActivityResult, which stores it in idCardResult or
 * nationalImagePath and previews it. Commit checks those two fields and the phone, then
 * submitRealName sends name, number and phone. Only if that succeeds does uploadIdCardImage send
 * both image paths. On success the activity deletes outputDirectory and finishes.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.model.personal.withdraw.IdCardOcrRsp
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.personal.withdraw.CreateIdCardRequest
import com.qualeza.sindex.net.personal.withdraw.SetIdCardImageRequest
import com.qualeza.sindex.regex.PatternMatcher
import com.qualeza.sindex.utils.FileUtils
import com.qualeza.sindex.utils.ToastUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import com.easemob.easeui.glide.GlideApp
import com.easemob.easeui.glide.RotateTransformation
import com.google.android.material.button.MaterialButton
import java.io.File

class RealNameActivity : LoadingStateActivity() {

    companion object {
        /**
         * The request code tells onActivityResult which side came back: the front returns a
         * parcelable OCR result, and the back returns a plain path string.
         */
        private const val REQUEST_FRONT_ID_CARD = 0x01
        private const val REQUEST_BACK_ID_CARD = 0x02
    }

    private val snackBarView: View by lazy { findViewById<View>(android.R.id.content) }

    /**
     * Null when the device has no external media directory; otherwise it is a folder named after
     * the app under the first one. Here it is only read when deleting after a successful upload.
     */
    private val outputDirectory: File? by lazy {
        externalMediaDirs.firstOrNull()?.let { File(it, resources.getString(R.string.app_name)) }
    }

    /**
     * Set by the front capture; supplies the name and number for CreateIdCardRequest and the front
     * image path for the upload.
     */
    private var idCardResult: IdCardOcrRsp? = null
    /**
     * An empty string means the back has not been captured yet, which the commit check tests.
     */
    private var nationalImagePath = ""

    override fun initView() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled capture or missing data changes nothing, so an earlier capture of that side
        // is kept.
        if (resultCode != Activity.RESULT_OK || intent == null) return

        when (requestCode) {
            REQUEST_FRONT_ID_CARD -> {
                // `as?` gives null if the extra is not an IdCardOcrRsp, and the commit check then
                // reports the front as missing.
                idCardResult = intent.getParcelableExtra<Parcelable>("data") as? IdCardOcrRsp
                GlideApp.with(this)
                    .load(idCardResult?.image_path)
                    .transform(RotateTransformation(-90f), CenterCrop())
                    .into(findViewById<ImageView>(R.id.mImagePortrait))
            }
            REQUEST_BACK_ID_CARD -> {
                nationalImagePath = intent.getStringExtra("data")!!
                GlideApp.with(this)
                    .load(nationalImagePath)
                    .transform(RotateTransformation(-90f), CenterCrop())
                    .into(findViewById<ImageView>(R.id.mImageNational))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realname)
    }

    override fun initData() {
        setActionBarTitle("实名认证")
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.mImagePortrait).setOnClickListener {
            // The extra "direction" is 0 for the front side and 1 for the back side, matching the
            // two request codes.
            val intent = Intent(this, CaptureActivity::class.java).putExtra("direction", 0)
            startActivityForResult(intent, REQUEST_FRONT_ID_CARD)
        }
        findViewById<ImageView>(R.id.mImageNational).setOnClickListener {
            val intent = Intent(this, CaptureActivity::class.java).putExtra("direction", 1)
            startActivityForResult(intent, REQUEST_BACK_ID_CARD)
        }
        findViewById<MaterialButton>(R.id.mBtnCommit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.mEditPhone).text.toString().trim()
            // The first failing check shows its message and stops, in this order: front, back,
            // empty phone, pattern. For example, with both images present and the phone "123",
            // only the invalid-number message is shown and no request is sent.
            when {
                idCardResult?.image_path.isNullOrEmpty() -> showSnackBar("请上传人像面")
                nationalImagePath.isEmpty() -> showSnackBar("请上传国徽面")
                phone.isEmpty() -> showSnackBar("请输入您的手机号码")
                !PatternMatcher.matches(phone) -> showSnackBar("请输入正确的手机号码")
                else -> submitRealName(phone)
            }
        }
    }

    private fun showSnackBar(message: String?) {
        SnackbarBuilder.make(snackBarView).apply {
            setBackgroundColor(ContextCompat.getColor(this@RealNameActivity, R.color.colorAccent))
            setMessage(message)
            show()
        }
    }

    private fun submitRealName(phone: String) {
        // The progress indicator stays up across both requests; it is hidden only on failure here
        // or in the upload callback.
        showProgress()
        // Missing OCR fields are sent as empty strings rather than blocking the request.
        val name = idCardResult?.name ?: ""
        val number = idCardResult?.number ?: ""
        val callback = object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                // Success needs both the transport code and the server's own success flag;
                // anything else shows the server message.
                if (code == ResultCode.SUCCESS && response.success) {
                    uploadIdCardImage()
                } else {
                    hideProgress()
                    showSnackBar(response.message)
                }
            }
        }
        NetClient.requestNet(callback, CreateIdCardRequest(name, number, phone))
    }

    private fun uploadIdCardImage() {
        val callback = object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                hideProgress()
                if (code == ResultCode.SUCCESS && response.success) {
                    // Only an accepted upload removes the captured images, so a failed one can be
                    // sent again.
                    FileUtils.deleteRecursively(outputDirectory)
                    ToastUtils.showToast("恭喜您，通过实名验证")
                    finish()
                } else {
                    showSnackBar(response.message)
                }
            }
        }
        // Sends the front path taken from the OCR result and the back path stored by
        // onActivityResult.
        NetClient.requestNet(callback, SetIdCardImageRequest(
            idCardResult?.image_path!!, nationalImagePath))
    }
}
