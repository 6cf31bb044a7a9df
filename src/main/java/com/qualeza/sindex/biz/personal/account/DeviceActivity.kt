/*
 * Fills a read-only device information screen once, in initView. App version, Bluetooth name, OS
 * brand and IMEI come from DeviceUtils, while brand and Android release come from Build. No
 * listeners are registered.
 */
package com.qualeza.sindex.biz.personal.account

import android.os.Build
import android.os.Bundle
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.utils.DeviceUtils
import kotlinx.android.synthetic.main.setting_activity_device.*

class DeviceActivity : LoadingStateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity_device)
    }

    override fun initData() {
        setActionBarTitle("设备属性信息")
    }

    override fun initView() {
        mTextAppVersion.text = DeviceUtils.getAppVersionName(this)
        mTextDeviceName.text = DeviceUtils.getBluetoothName(this)
        mTextBrand.text = Build.BRAND
        mTextOS.text = DeviceUtils.getOsBrand(this)
        mTextVersion.text = Build.VERSION.RELEASE
        mTextImei.text = DeviceUtils.getImei(this)
    }

    override fun initListeners() {
    }
}
