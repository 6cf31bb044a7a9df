package com.qualeza.sindex.base;

import android.os.StrictMode;

import com.blankj.a_2;
import com.peltatec.base.BaseApplication;
import com.peltatec.base.init.AppInitializer;
import com.peltatec.base.utils.AppHelper;
import com.umeng.commonsdk.UMConfigure;

public class SneakerApplication extends BaseApplication {
    private void configureBlankj() {
        a_2.d_2 config = a_2.a(getApplicationContext());
        config.d(false);
        config.b(false);
        config.a("OkHttp");
        config.c(true);
        config.a(true);
        config.e(true);
        config.a(3);
        config.b(3);
        config.d(1);
        config.e(7);
        config.c(1);
    }

    private void initAll() {
        initSdks();
        configureBlankj();
        initHooks();
    }

    private void initHooks() {
    }

    private void initSdks() {
        UMConfigure.preInit(this, "", "");
        AppHelper.init(this);
        AppInitializer.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize only in the main process
        if (getApplicationInfo().packageName.equals(AppHelper.getCurrentProcessName(this))) {
            initAll();
        }
        configureStrictMode();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.bumptech.glide.c_2.a(this).a();
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        com.bumptech.glide.c_2.a(this).onTrimMemory(i);
    }

    private void configureStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
}
