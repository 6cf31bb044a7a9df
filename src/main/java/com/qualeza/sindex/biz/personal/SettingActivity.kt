/*
 * Settings screen that opens account, address, privacy, info and web pages, shows and clears the
 * app's cache, checks for updates and signs the user in or out. initData computes the cache figure
 * after storage permission is granted, summing the shared cacheDirs on a background thread into
 * cacheSize and the cache text view. Clearing uses the same directory list, then sets cacheSize to
 * 0. The clear button therefore depends on which step has run: -1 means no size is known yet, 0
 * means the cache was just cleared, and a positive value means there is data to delete.
 */
package com.qualeza.sindex.biz.personal

import android.content.Intent
import android.os.Bundle
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.WebActivity
import com.qualeza.sindex.biz.personal.account.AccountActivity
import com.qualeza.sindex.biz.personal.account.InfoListActivity
import com.qualeza.sindex.biz.personal.account.PrivacyActivity
import com.qualeza.sindex.biz.personal.address.manager.AddressManagerActivity
import com.qualeza.sindex.biz.personal.user.LoginActivity
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.update.UpdateChecker
import com.qualeza.sindex.utils.AppCacheFileUtil
import com.qualeza.sindex.utils.PaySdkHelper
import com.qualeza.sindex.utils.ToastUtils
import com.easemob.chat.EMChatManager
import com.peltatec.base.file.FileHelper
import com.peltatec.base.thread.ThreadHelper
import com.peltatec.base.util.Callback
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_setting.*

/**
 *  设置
 */
class SettingActivity : LoadingStateActivity() {

    // -1 while the cache size is still being calculated
    private var cacheSize = -1L

    override fun initView() {
        //设置版本显示
        mTextVersion.text = "V3.3.12"
        //退出登录
        mTextSignOut.text = "退出登录"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
    }

    override fun initData() {
        setActionBarTitle("设置")
        calculateCacheSize()
    }

    // Shows the progress indicator until UpdateChecker calls back; the callback only hides it
    // again.
    private fun checkUpdate() {
        showProgress()
        UpdateChecker.checkUpdate(this, false, object : Callback<Void?>() {
            override fun call(): Void? {
                hideProgress()
                return null
            }
        })
    }

    // Nothing is computed unless storage permission is granted; if it is refused, cacheSize stays
    // -1 and the clear button keeps reporting that the size is being calculated.
    private fun calculateCacheSize() {
        XXPermissions.with(this)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(
                    permissions: List<String>,
                    isAlwaysDenied: Boolean
                ) {
                    ThreadHelper.runInBackground(Runnable {
                        var cacheTotalSize = 0L

                        // Null or missing directories are skipped, so an absent cache adds nothing
                        // instead of failing.
                        for (file in cacheDirs) {
                            if (file != null && file.exists()) {
                                cacheTotalSize = cacheTotalSize + FileHelper.getSize(file.absolutePath)
                            }
                        }

                        // The destroyed check keeps a late background result away from a finished
                        // activity; for example, sizes 1000, 0 and 500 give cacheSize 1500, which
                        // is then formatted for display.
                        if (cacheTotalSize >= 0 && !isDestroyed) {
                            cacheSize = cacheTotalSize
                            val size = FileHelper.formatSize(cacheSize)
                            // The text view must be updated on the UI thread, so the formatted
                            // string is posted back to it.
                            ThreadHelper.runOnUiThread(Runnable { mTextCache.text = size })
                        }
                    })
                }
            })
    }

    // Deletes each existing cache directory off the UI thread, then hides progress and records an
    // empty cache back on the UI thread.
    private fun clearCacheFiles() {
        showProgress()

        ThreadHelper.runInBackground(Runnable {
            for (file in cacheDirs) {
                if (file != null && file.exists()) {
                    FileHelper.delete(file)
                }
            }

            ThreadHelper.runOnUiThread(Runnable {
                if (!isDestroyed) {
                    hideProgress()
                    // Setting 0 rather than -1 makes the next clear click show the
                    // nothing-to-clear toast instead of deleting again.
                    cacheSize = 0L
                    mTextCache.text = ""
                    ToastUtils.showToast("缓存已清除！")
                }
            })
        })
    }

    override fun initListeners() {
        mTextAccount.setOnClickListener {
            // The account page opens only when needLogin returns false.
            if (!User.needLogin(this))
                startActivity(Intent(this, AccountActivity::class.java)) // 跳转到账号设置界面
        }
        mTextAddress.setOnClickListener {
            if (!User.needLogin(this))
                startActivity(Intent(this, AddressManagerActivity::class.java)) // 跳转到地址管理界面
        }

        mTextPermission.setOnClickListener {
            startActivity(Intent(this, PermissionActivity::class.java))
        }

        mTextPrivacy.setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java)) // 跳转到隐私政策
        }

        mLayoutClearCache.setOnClickListener {
            XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, isAlwaysDenied: Boolean) {
                        // Decides from the stored value alone, without recounting: 0 means nothing
                        // to clear, -1 means the count has not finished or never ran, and any
                        // other value starts the deletion.
                        when (cacheSize) {
                            0L -> ToastUtils.showToast("一点缓存都木有啦~")
                            -1L -> ToastUtils.showToast("正在计算缓存大小，请稍后")
                            else -> clearCacheFiles()
                        }
                    }
                })
        }

        mTextComplaint.setOnClickListener {
            startActivity(
                Intent(this@SettingActivity, WebActivity::class.java)
                    .putExtra("title", "维权投诉")
                    .putExtra("url", "https://www.app.example/static/rightsProtectionComplaint.html?type=index"))
        }

        mTextApp.setOnClickListener {
            startActivity(
                Intent(this@SettingActivity, WebActivity::class.java)
                    .putExtra("title", "应用信息")
                    .putExtra("url", "https://www.app.example/static/application.html?type=index"))
        }

        mTextCollect.setOnClickListener {
            startActivity(Intent(this@SettingActivity, InfoListActivity::class.java))
        }

        mTextSdk.setOnClickListener {
            startActivity(
                Intent(this@SettingActivity, WebActivity::class.java)
                    .putExtra("title", "第三方SDK列表")
                    .putExtra("url", "https://www.app.example/static/sdkList.html?type=index"))
        }

        mTextAbout.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        mLayoutCheckUpdate.setOnClickListener {
            checkUpdate()
        }

        mTextSuggest.setOnClickListener {
            startActivity(Intent(this, SuggestionActivity::class.java)) // 跳转到意见反馈
        }

        mTextSignOut.setOnClickListener {
            // An isLogin of 1 means signed in, and this clears the local user, the chat session
            // and the pay SDK data in the same order as the protocol dialog's decline; any other
            // value opens the login screen.
            if (User.current().isLogin == 1) {
                User.logout()
                EMChatManager.getInstance().logout(true)
                PaySdkHelper.clearUserData()
            } else {
                startActivity(Intent(this, LoginActivity::class.java)) // 跳转到登录界面
            }
        }
    }

    companion object {
        /**
         * Built once when the companion is initialised and shared by size calculation and
         * clearing, so both cover the same three directories; entries may be null and are checked
         * before use.
         */
        val cacheDirs = arrayOf(
            AppCacheFileUtil.CacheFileType
                .AndrTempCache
                .getFile(),
            AppCacheFileUtil.CacheFileType
                .FrescoCache
                .getFile(),
            AppCacheFileUtil.CacheFileType
                .Upgrade
                .getFile()
        )
    }
}
