/*
 * Photographs one side of an identity card with CameraX and hands the result back to the calling
 * screen. Once camera permission is granted, the preview and the shared `imageCapture` use case
 * are bound to this activity's lifecycle. Tapping the shutter saves a JPEG, compresses it with
 * Luban, and then branches on `direction`. For the emblem side it returns the compressed path at
 * once. For the portrait side it requests an access token, sends the image for OCR, and returns
 * the parsed record only when the reported status is "normal". The progress indicator starts when
 * compression starts and is hidden on each network or compression outcome.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.personal.withdraw.BaiduTokenRequest
import com.qualeza.sindex.net.personal.withdraw.IdCardOcrRequest
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.util.Date
import org.jivesoftware.smack.util.Base64

class CaptureActivity : LoadingStateActivity() {

    private val snackBarView by lazy {
        findViewById<View>(android.R.id.content)
    }

    // 0: portrait side of the ID card, 1: emblem side
    private val direction: Int by lazy {
        intent.getIntExtra("direction", 0)
    }

    /**
     * Holds null when the device reports no external media directory, and in that case
     * `File.createTempFile` falls back to the system temporary directory. `mkdirs` is a no-op if
     * the folder already exists.
     */
    private val outputDirectory: File? by lazy {
        externalMediaDirs.firstOrNull()?.let { mediaDir ->
            File(mediaDir, getString(R.string.app_name)).apply {
                mkdirs()
            }
        }
    }

    /**
     * The same instance must be bound in `startCamera` before `takePhoto` uses it. A capture taken
     * before binding reports through `onError` instead of saving.
     */
    private val imageCapture: ImageCapture by lazy {
        ImageCapture.Builder().build()
    }

    private fun takePhoto() {
        // The prefix is the current epoch time in milliseconds, and `createTempFile` appends a
        // generated number before ".jpg". Because of that, two taps in the same millisecond still
        // get distinct files.
        val outputFile = File.createTempFile(Date().time.toString(), ".jpg", outputDirectory)
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(outputFile).build(),
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Only the single saved file is compressed, so the success list is read at
                    // index 0.
                    Luban.with(applicationContext).loadMediaData<Any>(
                        listOf(
                            LocalMedia().apply {
                                path = outputFile.absolutePath
                                realPath = outputFile.absolutePath
                            }
                        )
                    ).setCompressListener(object : OnCompressListener {
                        // Compression failure hides progress without any message, and the activity
                        // stays open for another attempt.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            hideProgress()
                        }

                        override fun onStart() {
                            showProgress()
                        }

                        override fun onSuccess(list: MutableList<LocalMedia>) {
                            // The portrait side is recognized via OCR, the emblem side is returned as is
                            when (direction) {
                                // Progress stays visible here because the token and OCR callbacks
                                // hide it later.
                                0 -> fetchAccessToken(list[0].compressPath)
                                1 -> {
                                    hideProgress()
                                    setResult(Activity.RESULT_OK, Intent().apply {
                                        putExtra("data", list[0].compressPath)
                                    })
                                    finish()
                                }
                            }
                        }
                    }).launch()
                }
            })
    }

    /**
     * Requests an access token and passes it, together with the compressed image path, to
     * `recognizeIdCard`. Only a failure ends the chain here, by hiding progress and showing the
     * server message.
     */
    private fun fetchAccessToken(imagePath: String) {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                when (code) {
                    ResultCode.SUCCESS -> {
                        val data = response.parseBody(BaiduTokenRequest::class.java)
                        recognizeIdCard(data.access_token, imagePath)
                    }
                    else -> {
                        hideProgress()
                        showSnackBar(response.message)
                    }
                }
            }
        }, BaiduTokenRequest())
    }

    /**
     * Sends the Base64-encoded image and the card side for OCR and interprets `image_status`.
     * Progress is hidden first on every response, including non-success codes, which show nothing
     * further.
     */
    private fun recognizeIdCard(token: String, imagePath: String) {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                hideProgress()
                when (code) {
                    ResultCode.SUCCESS -> {
                        val data = response.parseBody(IdCardOcrRequest::class.java)
                        data.image_path = imagePath
                        // The name and number are looked up by their field keys in `words_result`.
                        // A missing key yields null, but a null `words_result` throws at the `!!`.
                        data.name = data.words_result!!["姓名"]?.words
                        data.number = data.words_result!!["公民身份号码"]?.words
                        // Only "normal" returns a result and closes the screen. Each listed
                        // problem status shows a snackbar and keeps the camera open for a retry,
                        // and unlisted statuses do nothing.
                        when (data.image_status) {
                            "normal" -> {
                                setResult(Activity.RESULT_OK, Intent().apply {
                                    putExtra("data", data)
                                })
                                finish()
                            }
                            "reversed_side" -> {
                                showSnackBar("身份证正反面颠倒")
                            }
                            "non_idcard" -> {
                                showSnackBar("上传的图片中不包含身份证")
                            }
                            "blurred" -> {
                                showSnackBar("身份证模糊")
                            }
                            "other_type_card" -> {
                                showSnackBar("其他类型证照")
                            }
                            "over_exposure" -> {
                                showSnackBar("身份证关键字段反光或过曝")
                            }
                            "over_dark" -> {
                                showSnackBar("身份证欠曝（亮度过低）")
                            }
                            "unknown" -> {
                                showSnackBar("未知状态")
                            }
                        }
                    }
                }
            }
        }, IdCardOcrRequest(
            token, Base64.encodeFromFile(imagePath),
            when (direction) {
                0 -> "front"
                else -> "back"
            }
        ))
    }

    private fun showSnackBar(message: String?) {
        // Anchored to the root content view, so messages appear over the camera preview.
        SnackbarBuilder.with(snackBarView).apply {
            setBackgroundColor(ContextCompat.getColor(this@CaptureActivity, R.color.colorAccent))
            setText(message)
        }.show()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread once the provider future completes, so the `get()`
        // call does not block waiting.
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider = cameraProviderFuture.get()
            try {
                // Clearing earlier bindings before rebinding avoids a conflict when this runs more
                // than once, for example after permission is granted again.
                cameraProvider.unbindAll()
                // Binding to this activity's lifecycle lets CameraX open and close the back camera
                // with the screen, with the preview and capture sharing one session.
                cameraProvider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, Preview.Builder().build()
                        .apply {
                            setSurfaceProvider(findViewById<PreviewView>(R.id.mCameraView).surfaceProvider)
                        }, imageCapture
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Chooses the hint text and the card outline drawable from `direction`. A value of 0 selects
     * the portrait side and anything else selects the emblem side.
     */
    override fun initView() {
        findViewById<TextView>(R.id.mTextHint).text =
            if (direction == 0) "请将人像面放到框内，保持画面清晰" else "请将国徽面放到框内，保持画面清晰"
        findViewById<ImageView>(R.id.mImageCard).setImageResource(
            if (direction == 0)
                R.drawable.capture_card_front
            else R.drawable.capture_card_back
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithActionBar(R.layout.activity_capture_card, false)
    }

    /**
     * The camera starts only from the grant callback. On denial it stays unbound and a message is
     * shown.
     */
    override fun initData() {
        XXPermissions.with(this@CaptureActivity)
            .permission(Manifest.permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    startCamera()
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    showSnackBar("相机权限被拒绝，请启用权限后重试")
                }
            })
    }

    override fun initListeners() {
        findViewById<ImageButton>(R.id.mImageFinish).setOnClickListener {
            finish()
        }

        findViewById<ImageButton>(R.id.mImageTake).setOnClickListener {
            // Permission is checked again on each tap because it may have been denied or revoked
            // since `initData` ran. Without that check, `takePhoto` would run against an unbound
            // camera.
            if (XXPermissions.isGranted(this@CaptureActivity, Manifest.permission.CAMERA)) {
                takePhoto()
            } else {
                showSnackBar("相机权限被拒绝，请启用权限后重试")
            }
        }
    }
}
