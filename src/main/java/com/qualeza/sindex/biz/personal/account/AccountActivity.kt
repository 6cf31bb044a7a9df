/*
 * Shows the current user's name, phone and circular avatar, and sends taps to the password, phone
 * binding and LogoutActivity screens. Tapping the avatar opens a picture picker, whose result
 * comes back through onActivityResult and is passed as a file path to uploadAvatar. The upload
 * listener shows and hides the loading indicator. When the server reports success, it stores the
 * returned avatar URL in User.current(), saves it and redraws the image. Every displayed value is
 * read from User.current().
 */
package com.qualeza.sindex.biz.personal.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.qualeza.sindex.R
import com.qualeza.sindex.base.GlideImageEngine
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.personal.LogoutActivity
import com.qualeza.sindex.biz.personal.change.ModifyPasswordActivity
import com.qualeza.sindex.biz.personal.change.PhoneBindingActivity
import com.qualeza.sindex.fileLoader.DownloadListener
import com.qualeza.sindex.fileLoader.FileLoader
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.AppUtils
import com.easemob.easeui.glide.GlideApp
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.android.synthetic.main.setting_activity_account.*
import org.json.JSONException
import org.json.JSONObject

class AccountActivity : LoadingStateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity_account)
    }

    /**
     * refreshUserInfo is called only from here, so the name and phone reflect the user state at
     * that moment; only the avatar is redrawn later, after an upload.
     */
    override fun initData() {
        setActionBarTitle("账号与安全")
        refreshUserInfo()
    }

    override fun initView() {
    }

    override fun initListeners() {
        mTextChangePwd.setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }
        // A null or empty phone goes straight to binding; an existing number first asks for
        // confirmation, and only the positive button opens PhoneBindingActivity.
        mLayoutPhone.setOnClickListener {
            if (User.current().phone.isNullOrEmpty()) {
                startActivity(Intent(this, PhoneBindingActivity::class.java))
            } else {
                DialogUtils.showConfirmDialog(
                    this,
                    "是否要重新绑定手机?",
                    "重新绑定",
                    DialogInterface.OnClickListener { di, _ ->
                        startActivity(Intent(this, PhoneBindingActivity::class.java))
                        // The dialog is dismissed after the new screen is started, and either
                        // button closes it.
                        di.dismiss()
                    },
                    "关闭",
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() }
                )
            }
        }
        mAccountDestroy.setOnClickListener { startActivity(Intent(this, LogoutActivity::class.java)) }
        // The avatar is a single pick, cropped to a 1:1 square; onActivityResult uploads it.
        mImageAvator.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(1, 1)
                .scaleEnabled(true)
                .isDragFrame(true)
                .showCropFrame(true)
                .loadImageEngine(GlideImageEngine.getInstance())
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    private fun refreshUserInfo() {
        mTextName.text = User.current().name
        // A null or empty phone shows a fixed label instead of a blank field.
        mTextPhone.text = if (User.current().phone.isNullOrEmpty()) "未设置" else User.current().phone
        // Until the URL loads, or if it is null, the placeholder is drawn, cropped to a circle
        // like the uploaded avatar later.
        GlideApp.with(this)
            .load(User.current().avatorUrl)
            .placeholder(R.drawable.image_default_bg)
            .transform(CircleCrop())
            .into(mImageAvator)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a cancelled pick or any other request code skips the upload.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first entry is read, matching the single selection mode set on the picker.
            val selectedImg = PictureSelector.obtainMultipleResult(data)[0]
            // Because compress(true) is set, the compressed file is preferred; the original path
            // is used when no compression took place.
            uploadAvatar(if (selectedImg.isCompressed) selectedImg.compressPath else selectedImg.path)
        }
    }

    private fun uploadAvatar(path: String) {
        // An empty path returns before any upload starts or any progress is shown.
        if (path.isEmpty()) return
        FileLoader.instance.upload(path,
            "avator",
            com.qualeza.sindex.net.ApiHost.of("https://app.example") + "/api/my/avator",
            true,
            object : DownloadListener {
                override fun onProgress(uri: String, progress: Int) {
                }

                // A failed upload only hides the indicator; no message is shown and the old avatar
                // stays.
                override fun onFailure(uri: String, failReason: String) {
                    hideProgress()
                }

                override fun onStart(uri: String) {
                    // Each upload shows progress here, which onFailure or onSuccess hides again.
                    showProgress()
                }

                override fun onSuccess(uri: String, rspStr: String) {
                    // Progress is hidden before parsing, so it also disappears when the response
                    // is not valid JSON.
                    hideProgress()
                    try {
                        val rsp = JSONObject(rspStr)
                        // When the success flag is false, the server's message field is shown as a
                        // toast instead.
                        if (AppUtils.getBooleanSafe(rsp, "success")) {
                            val currentUser = User.current()
                            // The new URL is read from the avator_url field inside the data
                            // object.
                            currentUser.avatorUrl = AppUtils.getStringSafe(AppUtils.getJsonObjectSafe(rsp, "data"),
                                "avator_url")
                            currentUser.save()
                            GlideApp.with(applicationContext)
                                .load(currentUser.avatorUrl)
                                .placeholder(R.drawable.image_default_bg)
                                .transform(CircleCrop())
                                .into(mImageAvator)
                            DialogUtils.showToast(applicationContext, "头像保存成功!")
                            // Picker cache files are cleared only after a successful save; failed
                            // uploads leave them in place.
                            PictureFileUtils.deleteAllCacheDirFile(applicationContext)
                        } else {
                            DialogUtils.showToast(applicationContext, AppUtils.getStringSafe(rsp, "message"))
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON is only logged, and the user sees no message.
                        e.printStackTrace()
                    }
                }
            })
    }
}
