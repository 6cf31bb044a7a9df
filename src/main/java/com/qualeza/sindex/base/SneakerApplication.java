/*
 * Application entry point that sets up third-party SDKs and logging, and passes memory pressure on
 * to Glide. onCreate runs the full setup only when the current process name equals the package
 * name, that is, in the main process. SDKs start first, then LogUtils is configured, then the hook
 * step runs. The StrictMode VM policy is installed in every process, including secondary ones.
 */
package com.qualeza.sindex.base;

import android.os.StrictMode;

import com.blankj.utilcode.util.LogUtils;
import com.peltatec.base.BaseApplication;
import com.peltatec.base.init.AppInitializer;
import com.peltatec.base.utils.AppHelper;
import com.umeng.commonsdk.UMConfigure;

public class SneakerApplication extends BaseApplication {
    /**
     * With the master log switch off, LogUtils writes nothing. The other settings (OkHttp tag,
     * debug-level filters, file output kept seven days, header and border) take effect only if
     * that switch is turned on.
     */
    private void configureBlankj() {
        LogUtils.Config config = LogUtils.getConfig();
        config.setLogSwitch(false);
        config.setConsoleSwitch(false);
        config.setGlobalTag("OkHttp");
        config.setLogHeadSwitch(true);
        config.setLog2FileSwitch(true);
        config.setBorderSwitch(true);
        config.setConsoleFilter(LogUtils.D);
        config.setFileFilter(LogUtils.D);
        config.setStackDeep(1);
        config.setSaveDays(7);
        config.setStackOffset(1);
    }

    /**
     * SDKs are initialised before logging is configured, so logging from SDK startup uses the
     * LogUtils defaults.
     */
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
        // Drops Glide's in-memory caches completely when the system reports low memory.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level to Glide, which decides how much of its caches to release.
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);
    }

    private void configureStrictMode() {
        // Installing a newly built VmPolicy replaces whatever VM policy was set before, and this
        // runs in every process because it sits outside the main-process check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
}
