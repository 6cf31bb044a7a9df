/*
 * Runs one payment at a time for a host app and keeps all shared state in static fields. A builder
 * from with() collects client id, debug, SMS and JNI settings, and init() runs doInit, which loads
 * SDK and app version info and sets up error reporting, networking and web-view logging. doFqlPay
 * stores the caller's callback, then runs anti-tamper init and fingerprint collection in parallel;
 * an InitRecord lets at most one of their callbacks either fail the payment or call startCommand.
 * startCommand requests a pay URL and opens it in the native app through the bridge or in a web
 * page, and finishPay later delivers the recorded PayResult.
 */
package com.ixlelor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlelor.apm.ConfigManager;
import com.ixlelor.base.AppLogger;
import com.ixlelor.base.CheckBean;
import com.ixlelor.base.CheckScene;
import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.UserDataManager;
import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.bridge.BridgeManager;
import com.ixlelor.bridge.BridgeRequest;
import com.ixlelor.bridge.PaySdkBridgeActivity;
import com.ixlelor.device_fingerprint.FingerprintCallback;
import com.ixlelor.device_fingerprint.FingerprintManager;
import com.ixlelor.errorreport.ErrorCollector;
import com.google.gson.JsonParser;
import com.ixlelor.fql_pay.R;
import com.ixlelor.jni.DefaultJNIImpl;
import com.ixlelor.lbs.FqlLbsListener;
import com.ixlelor.lbs.FqlLbsService;
import com.ixlelor.lbs.FqlLocation;
import com.ixlelor.net.BaseRequest;
import com.ixlelor.net.ConnectionConfigurator;
import com.ixlelor.net.NetConfig;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseListener;
import com.ixlelor.net.core.ServerUrls;
import com.ixlelor.net.impl.JNIImpl;
import com.ixlelor.net.impl.NetLogger;
import com.ixlelor.risk_manage.newanti.AntiCallback;
import com.ixlelor.risk_manage.newanti.AntiManager;
import com.ixlelor.stats.StatsTracker;
import com.ixlelor.tools.ContextChecker;
import com.ixlelor.tools.DeviceUtils;
import com.ixlelor.tools.PackageUtils;
import com.ixlelor.tools.StatusBarUtils;
import com.ixlelor.tools.StringUtils;
import com.ixlelor.tools.ThreadUtils;
import com.ixlelor.web.base.Logger;
import com.ixlelor.web.base.WebViewCallback;
import com.ixlelor.web.view.WebViewSDKActivity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Static fields hold state for the whole process; the instance fields further down only buffer
 * builder settings until doInit copies them into the statics.
 */
@SuppressWarnings({"unused"})
public class FqlPaySDK {
    // Passed to ErrorCollector.init through getBizId.
    private static final String BIZ_ID = "800";
    // Used both as the web logger tag and as the network environment name.
    private static final String PAY_SDK_KEY = "pay_sdk";
    // Bound to the main looper so runOnMainThread can post work from any thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Null until a with() call gets a non-null context; showToast, clearUserData and
    // isIxlelorAppInstalled check for null before use.
    private static Context appContext = null;

    // These defaults stand until loadSdkVersionInfo reads the string resources; the code stays 0
    // if its resource is not an integer.
    private static String sdkVersionName = "1.0.0";
    private static int sdkVersionCode = 0;
    // Host app identity, filled by doInit from PackageManager and sent in the user-agent suffix
    // and in bridge requests.
    private static String appName = "";
    private static String bundleId = "unknown";
    private static String appVersionName = "1.0.0";
    private static int appVersionCode = 0;
    // defaultClientId comes from setClientId at init, while clientId is reset for each payment
    // from its attach; getClientId prefers clientId.
    private static String defaultClientId = "";
    private static String clientId = "";
    // Stays -1 until setCustomUI supplies a color.
    private static int titleColor = -1;
    private static boolean debug = false;
    private static boolean readSms = true;
    // Set only as the last step of doInit, so other threads see true only after every setup call
    // has run.
    private static volatile boolean initialized = false;
    // True from the moment openWebPay starts the page until finishPay; while true, openWebPay
    // refuses to open a second page.
    private static volatile boolean pageOpened = false;
    // Non-null while a payment is in progress: doFqlPay returns early while it is set, and
    // finishPay clears it before delivering the result.
    private static volatile PayCallback payCallback = null;
    // Replaced with a fresh instance whenever a web page or the native app is opened, so a new
    // payment never reports the previous outcome.
    private static volatile PayResult payResult = new PayResult();
    private static Class<? extends FqlLbsService> lbsServiceClass = null;

    // Defaults used by applyStartAnim and applyFinishAnim until setCustomUI replaces them.
    private static int startEnterAnim = R.anim.ixlelor_start_enter;
    private static int startExitAnim = R.anim.ixlelor_start_exit;
    private static int finishEnterAnim = R.anim.ixlelor_finish_enter;
    private static int finishExitAnim = R.anim.ixlelor_finish_exit;

    // Created by the first testGetLbs call and reused by later ones.
    private static FqlLbsListener lbsListener = null;

    public static Context getContext() {
        return appContext;
    }

    // Appends SDK identity to a user-agent style string. For example "UA;" gives
    // "UA;ixlelor_paysdk_android_1.0.0;bundle_id=com.x;client_id=42;". A null srcUrl becomes the
    // literal "null".
    public static String appendSdkParams(String srcUrl) {
        // Only one trailing semicolon is removed, so "UA;;" becomes "UA;" before the suffix is
        // added.
        if (null != srcUrl && srcUrl.endsWith(";")) {
            srcUrl = srcUrl.substring(0, srcUrl.length() - 1);
        }
        StringBuilder sb = new StringBuilder(String.valueOf(srcUrl));
        sb.append(";ixlelor_paysdk_android_").append(getSDKVersionName());
        sb.append(";bundle_id=").append(getBundleId());
        sb.append(";client_id=").append(FqlPaySDK.getClientId());
        sb.append(";");
        return sb.toString();
    }

    // Runs on the main thread so the result write and the ActivityStack.finishAll call keep UI
    // order. It only records the outcome; handing it to the PayCallback is left to finishPay.
    public static void setPayResult(final int code, final String info, final JSONObject msg, final boolean isFinish) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // payResult is read when the runnable runs, so the result lands in whichever
                // PayResult is current at that moment.
                payResult.setResult(code, info, msg);

                if (isFinish) {
                    ActivityStack.finishAll();
                }
            }
        });
    }

    public static void applyStartAnim(Activity activity) {
        activity.overridePendingTransition(startEnterAnim, startExitAnim);
    }

    private Context context;

    private String clientIdInput = "";
    private JNIImpl jniImpl;
    private boolean debugEnabled;
    private boolean readSmsEnabled;

    // appContext is filled only while it is still null, so the first with() call's application
    // context is kept until doInit publishes its own.
    private FqlPaySDK(Context context) {
        this.context = null;
        this.clientIdInput = "";
        this.jniImpl = null;
        this.debugEnabled = false;
        this.readSmsEnabled = true;
        this.context = context;
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    // The locals shadow the static fields of the same names, which is why the assignments below
    // qualify them with FqlPaySDK.
    private void loadSdkVersionInfo(Context context) {
        Resources res = context.getResources();
        String sdkVersionCode = res.getString(R.string.ixlelor_sdkVersionCode);
        String sdkVersionName = res.getString(R.string.ixlelor_sdkVersionName);
        String minSdkVersion = res.getString(R.string.ixlelor_minSdkVersion);
        String compileSdkVersion = res.getString(R.string.ixlelor_compileSdkVersion);
        String targetSdkVersion = res.getString(R.string.ixlelor_targetSdkVersion);
        String supportVersion = res.getString(R.string.ixlelor_supportVersion);

        FqlPaySDK.sdkVersionName = sdkVersionName;
        try {
            // A non-numeric resource makes Integer.valueOf throw; the exception is caught and the
            // code keeps its earlier value.
            FqlPaySDK.sdkVersionCode = Integer.valueOf(sdkVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The log prints the raw resource strings, not the parsed values.
        if (isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("-----Ixlelor Pay SDK Info-----\n");
            sb.append("sdkVersionCode: ").append(sdkVersionCode).append('\n');
            sb.append("sdkVersionName: ").append(sdkVersionName).append('\n');
            sb.append("minSdkVersion: ").append(minSdkVersion).append('\n');
            sb.append("compileSdkVersion: ").append(compileSdkVersion).append('\n');
            sb.append("targetSdkVersion: ").append(targetSdkVersion).append('\n');
            sb.append("supportVersion: ").append(supportVersion).append('\n');
            AppLogger.info("FqlPaySDK-Core", sb.toString());
        }
    }

    // Routes web-view errors, warnings, results and debug messages into AppLogger and
    // ErrorCollector; info and verbose messages are dropped.
    private static void initWebView(Context context, boolean debug) {
        Logger.with(context).setDebug(debug).setTag(PAY_SDK_KEY).setCallback(new WebViewCallback() {
            @Override
            public void onError(int code, Throwable throwable, int type) {
                ErrorCollector.getInstance().logError(code, throwable, type);
                AppLogger.error("FqlPaySDK-WebView", code + " " + type, throwable);
            }

            @Override
            public void onWarn(String tag, String message) {
                AppLogger.warn("FqlPaySDK-WebView", tag + " " + message);
            }

            @Override
            public void onResult(boolean success, int code, String message, int type) {
                // Results are always logged with type 4, whatever type the web layer passes.
                ErrorCollector.getInstance().logError(code, message, 4);
                AppLogger.debug("FqlPaySDK-WebView", code + " " + message);
            }

            @Override
            public void onInfo(String tag, String message) {
            }

            @Override
            public void onVerbose(String tag, String message) {
            }

            @Override
            public void onDebug(String tag, String message) {
                AppLogger.debug("FqlPaySDK-WebView", tag + " " + message);
            }
        });
    }

    // Reads bundle id and version names through getters, so it must run after doInit has stored
    // them. The machine id is the stored IMEI at this moment and may be empty; ensureDeviceId
    // later pushes a found IMEI through NetConfig.updateMachineId.
    private static void initNetwork(Context context, boolean isDebug, JNIImpl jniImpl) {
        // A null jniImpl from setJNI falls back to DefaultJNIImpl.
        NetConfig.create(context).setBaseUrl(ServerUrls.getUrl(0)).setDebug(isDebug).setEnv(PAY_SDK_KEY).setChannel(getBundleId()).setApiVersion(getSDKVersionName()).setClientVersion(getAppVersionName())
                .setJniImpl(jniImpl == null ? new DefaultJNIImpl() : jniImpl)
                .setExtraInfo(ServerUrls.getDefaultUrl())
                .setClientInfoProvider(UserDataManager.getInstance())
                .setMachineId(ConfigStore.getInstance().getStoreImei())
                .setDeviceInfoProvider(ConfigStore.getInstance())
                .setNetLogger(new NetLogger() {
                    @Override
                    public void onEvent(int code, String message, int type) {
                        ErrorCollector.getInstance().logError(code, message, type);
                        AppLogger.debug("FqlPaySDK-Network", code + " " + message);
                    }

                    @Override
                    public void onVerbose(String tag, String message) {
                        AppLogger.verbose("FqlPaySDK-Network", tag + " " + message);
                    }

                    @Override
                    public void onInfo(String tag, String message) {
                        AppLogger.info("FqlPaySDK-Network", tag + " " + message);
                    }

                    @Override
                    public void onDebug(String tag, String message) {
                        AppLogger.debug("FqlPaySDK-Network", tag + " " + message);
                    }
                });
    }

    // On the main thread the runnable runs at once, before this method returns; from any other
    // thread it is posted and runs later. A null runnable is ignored.
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void showToast(final String tip, final int duration) {
        // The checks run on the calling thread, so a null or empty tip or a missing context never
        // schedules anything.
        if (getContext() == null || TextUtils.isEmpty(tip)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FqlPaySDK.getContext(), tip, duration).show();
            }
        });
    }

    // clientId is cleared before parsing so an attach with no or empty client_id falls back to
    // defaultClientId instead of keeping the last payment's id. For example an attach
    // {"client_id":"77"} makes getClientId return "77"; a later null attach returns the default
    // again.
    private static synchronized void parseClientId(JSONObject jsonObject) {

        // a client_id in the attach overrides the default one
        clientId = "";
        if (jsonObject == null)
            return;

        try {
            String id = jsonObject.optString("client_id");
            if (!TextUtils.isEmpty(id)) {
                clientId = id;
            }
        } catch (Throwable throwable) {
            AppLogger.error("FqlPaySDK-Core", "compatClientId", throwable);
        }
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static void applyFinishAnim(Activity activity) {
        activity.overridePendingTransition(finishEnterAnim, finishExitAnim);
    }

    // Uses the IMEI stored at init time, which may still be empty.
    private static void initStats(Context context) {
        ErrorCollector.getInstance().init(context, getSDKVersionName(), ConfigStore.getInstance().getStoreImei(), getBizId());
    }

    // Called once per payment, after both pre-checks succeed. It builds a CheckScene from the
    // effective client id, redirect URL and attach, submits it, and on success opens the returned
    // URL; on failure it sets result -1 and finishes the SDK activities.
    private static void startCommand(final PayRequest payRequest, final PayCallback callback, final InitRecord initRecord) {
        // Must run before getClientId below, which reads the client_id it extracts.
        parseClientId(payRequest.getAttach());
        CheckScene checkScene = new CheckScene();
        checkScene.client_id = getClientId();
        checkScene.redirect_uri = payRequest.getRedirectUrl();
        if (payRequest.getAttach() != null) {

            try {
                // CheckScene.attach is a Gson object, so the org.json attach is converted through
                // its string form; if that fails a toast shows the error and the request goes out
                // without attach.
                checkScene.attach = JsonParser.parseString(payRequest.getAttach().toString()).getAsJsonObject();
            } catch (Throwable throwable) {
                showToast(throwable.getMessage(), Toast.LENGTH_SHORT);
                AppLogger.error("FqlPaySDK-Core", "attach convert fail", throwable);
            }
        }

        RequestSubmitter.submit(new BaseRequest(new ResponseListener() {
            public void handleBean(CheckBean response) {
                initRecord.recordEndResult(true).log();
                AppLogger.info("FqlPaySDK-Core", "get ixlelor pay url success, " + response.toString());
                // The native app is tried only if the bridge can handle the URL and is available;
                // if openNativeApp still returns false, the same URL opens in the web page.
                if (BridgeManager.canHandle((response).url) && BridgeManager.isAvailable() && openNativeApp(response.url, callback)) {
                    StatsTracker.track("FqlPaySDK.open_fql_app");
                    AppLogger.info("FqlPaySDK-Core", "open native ixlelor app to pay >>>");
                } else {
                    openWebPay(response.url, callback);
                }
            }

            @Override
            public boolean isObserveOnMain() {
                return true;
            }

            @Override
            public void onFailed(NetworkException networkException) {
                initRecord.recordEndResult(false).log();
                // Concatenating with "" turns a null message into the text "null"; isFinish true
                // closes the SDK activities.
                setPayResult(-1, "" + networkException.getMessage(), null, true);
                ErrorCollector.getInstance().logError(90030002, networkException, 3);
            }

            @Override
            public void onSuccess(Object o) {
                handleBean((CheckBean) o);
            }
        }, checkScene, CheckBean.class));

        // Tracked right after submission, before any response arrives.
        StatsTracker.track("FqlPaySDK.start_pay");
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    // Synchronized with the pageOpened check so two callers cannot both start a page; a repeated
    // call only logs and does not notify the callback.
    private static synchronized void openWebPay(String payUrl, PayCallback callback) {
        if (!pageOpened) {

            Context context = getContext();

            Intent intent = new Intent(context, WebViewSDKActivity.class);
            // The stored context is the application context, and starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("url", payUrl);
            context.startActivity(intent);

            payResult = new PayResult();
            pageOpened = true;

            if (callback != null) {
                callback.onOpenSuccess();
            }

            AppLogger.info("FqlPaySDK-Core", "open host web to pay >>>");
            return;
        }

        AppLogger.debug("FqlPaySDK-Core", "have already open ixlelor pay page !");
    }

    public static void clearUserData() {
        String msg;
        // Without a context nothing is cleared and only the log line is written.
        if (FqlPaySDK.getContext() == null) {
            msg = "clear user data fail, please init SDK first !";
        } else {
            UserDataManager.getInstance().clear();
            msg = "clear user data success !";
        }
        AppLogger.warn("FqlPaySDK-Core", msg);
    }

    public static String getBundleId() {
        return bundleId;
    }

    // Unlike openWebPay it does not stop when pageOpened is set; it warns and goes on, and it
    // never sets pageOpened itself. PayResult is reset and onOpenSuccess called only when
    // BridgeManager.open returns true, and that value is returned so startCommand can fall back to
    // the web page.
    private static synchronized boolean openNativeApp(String payUrl, PayCallback callback) {
        if (pageOpened) {
            AppLogger.warn("FqlPaySDK-Core", "have already open ixlelor web page without result callback, now call native app again !");
        }

        BridgeRequest request = new BridgeRequest();
        request.setUrl(payUrl);
        request.setAppName(getAppName());
        request.setBundleId(getBundleId());
        request.setAppVersionName(getAppVersionName());
        request.setAppVersionCode(getAppVersionCode());
        request.setSdkVersionName(getSDKVersionName());
        request.setSdkVersionCode(getSDKVersionCode());
        request.setTargetClassName(PaySdkBridgeActivity.class.getName());

        boolean open = BridgeManager.open(request);

        if (open) {
            payResult = new PayResult();

            if (callback != null) {
                callback.onOpenSuccess();
            }
        }
        return open;
    }

    // A call made while another payment holds payCallback returns without notifying its callback.
    // The callback is stored before the checks below, so a later finishPay hands these early
    // failures to it.
    public static void doFqlPay(final PayRequest request, final PayCallback callback) {
        if (payCallback != null)
            return;

        payCallback = callback;

        if (request == null) {
            setPayResult(-1, "请求对象为空", null, true);
            return;
        }

        if (!initialized) {
            setPayResult(-1, "请先初始化SDK", null, true);
            return;
        }

        // Runs before the pre-checks so later requests can carry an IMEI if one can be read now.
        ensureDeviceId();

        // One InitRecord is shared by both callbacks below, which may arrive on any thread and in
        // any order. Trace: anti succeeds first (anti 1, finger -1), so it does nothing;
        // fingerprint then succeeds, both are 1, it wins tryMarkPreDone and calls startCommand. If
        // fingerprint fails instead, it wins the gate and reports failure. If anti fails first, a
        // later fingerprint success sees anti 0 and does nothing.
        final InitRecord initRecord = new InitRecord().start();

        AntiManager.init(new AntiCallback() {
            @Override
            public boolean isSkipped() {
                return false;
            }

            @Override
            public void onFailed(String errmsg) {
                initRecord.recordAntiResult(false);
                // The failure is reported only if no callback has passed the gate yet, so a
                // failure after startCommand has begun is ignored.
                if (initRecord.tryMarkPreDone()) {
                    setPayResult(-1, "配置初始化失败", null, true);
                    initRecord.log();
                }

            }

            @Override
            public void onSuccess(boolean isNew) {
                initRecord.recordAntiResult(true);
                if (initRecord.isAntiAndFingerOk() && initRecord.tryMarkPreDone()) {
                    startCommand(request, callback, initRecord);
                }

            }
        }, true);

        FingerprintManager.collect(FqlPaySDK.getContext(), new FingerprintCallback() {
            @Override
            public void onSuccess(boolean isNew) {
                initRecord.recordFingerResult(true);
                if (initRecord.isAntiAndFingerOk() && initRecord.tryMarkPreDone()) {
                    startCommand(request, callback, initRecord);
                }

            }

            @Override
            public void onFailed(String errmsg) {
                initRecord.recordFingerResult(false);
                if (initRecord.tryMarkPreDone()) {
                    setPayResult(-1, "设备初始化失败", null, true);
                    initRecord.log();
                }

            }
        });
    }

    // Only acts when no IMEI is stored. A throwing lookup is logged and leaves imei empty, and
    // only a non-empty value is saved and pushed to the network config.
    private static void ensureDeviceId() {
        String imei = ConfigStore.getInstance().getStoreImei();
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = DeviceUtils.getImei(getContext());
            } catch (Throwable throwable) {
                AppLogger.warn("FqlPaySDK-Core", "get imei failed !");
            }

            if (!StringUtils.isEmpty(imei)) {
                ConfigStore.getInstance().setStoreImei(imei);
                NetConfig.updateMachineId(imei);
            }
        }
    }

    public static String getAppName() {
        return appName;
    }

    public static String getBizId() {
        return BIZ_ID;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getSDKVersionCode() {
        return sdkVersionCode;
    }

    public static String getSDKVersionName() {
        return sdkVersionName;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static int getTitleColor() {
        return titleColor;
    }

    // Same answer as isIxlelorAppInstalled, including false before init.
    public static boolean isFqlUser() {
        return isIxlelorAppInstalled();
    }

    // Per-payment id first, else the id given at init; for example clientId "" with
    // defaultClientId "42" returns "42".
    public static String getClientId() {
        if (!TextUtils.isEmpty(clientId))
            return clientId;
        return defaultClientId;
    }

    public static Class<? extends FqlLbsService> getLbsServiceClass() {
        return lbsServiceClass;
    }

    // Clears pageOpened every time, but reports only when a callback is waiting. The callback is
    // read into a local and the field nulled before onPayResult runs, so a second finishPay
    // reports nothing and the callback itself may start a new doFqlPay.
    public static void finishPay() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pageOpened = false;

                PayCallback callback = payCallback;

                if (callback != null) {
                    FqlPaySDK.payCallback = null;

                    callback.onPayResult(FqlPaySDK.payResult);
                    AppLogger.info("FqlPaySDK-Core", FqlPaySDK.payResult.toString());

                    LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                    // Sends the outcome code and info to stats, then flushes queued error reports.
                    properties.put("ret_code", "" + payResult.getCode());
                    properties.put("ret_info", payResult.getInfo());
                    StatsTracker.track("FqlPaySDK.end_pay", properties);
                    ErrorCollector.getInstance().flush();
                }
            }
        });
    }

    public static boolean isIxlelorAppInstalled() {
        Context context = FqlPaySDK.getContext();
        // Returns false rather than throwing when no context is set.
        if (context == null) {
            AppLogger.warn("FqlPaySDK-Core", "judge ixlelor app installed fail, please init SDK first !");
            return false;
        }

        boolean appInstalled = PackageUtils.isAppInstalled(context);
        AppLogger.info("FqlPaySDK-Core", "isIxlelorAppInstalled = " + appInstalled);
        return appInstalled;
    }

    public static boolean canReadSms() {
        // Needs both the setReadSms flag, which defaults to true, and a granted READ_SMS
        // permission.
        return readSms && ContextChecker.hasPermission(FqlPaySDK.getContext(), "android.permission.READ_SMS");
    }

    public static void overrideSSLSocketFactory(boolean override) {
        ConnectionConfigurator.setSslOverride(override);
    }

    // Returns early without setting initialized when context, client id or package info is
    // missing, so init can be called again. Version info is loaded before package info, and both
    // before stats and network setup, because those read the stored values.
    private synchronized void doInit() {

        if (initialized) {
            AppLogger.warn("FqlPaySDK-Core", "have already init !");
            return;
        }

        // Copied before the checks, so isDebug and canReadSms follow the builder even when init
        // stops early.
        debug = debugEnabled;
        readSms = readSmsEnabled;

        if (context == null) {
            AppLogger.debug("FqlPaySDK-Core", "context is null !");
            return;
        }

        if (TextUtils.isEmpty(clientIdInput)) {
            AppLogger.debug("FqlPaySDK-Core", "clientId is empty !");
            return;
        }

        // The application context replaces whatever was passed to with(), so the statics never
        // hold an Activity.
        context = context.getApplicationContext();

        loadSdkVersionInfo(context);

        String packageName;
        String appVersionName;
        int appVersionCode;
        String appName;

        try {
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);

            appVersionName = pkgInfo.versionName;
            appVersionCode = pkgInfo.versionCode;
            appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
        } catch (Throwable th) {
            AppLogger.error("FqlPaySDK-Core", "init package failed !", th);
            return;
        }

        appContext = context;
        defaultClientId = clientIdInput;
        FqlPaySDK.appName = appName;
        FqlPaySDK.bundleId = packageName;
        FqlPaySDK.appVersionName = appVersionName;
        FqlPaySDK.appVersionCode = appVersionCode;
        debug = debugEnabled;

        // Stats and network setup read the version and bundle fields just written above.
        initStats(context);
        initNetwork(context, debugEnabled, jniImpl);
        initWebView(context, debugEnabled);
        ConfigManager.init();
        StatusBarUtils.init(context);
        StatsTracker.track("FqlPaySDK.start_init_sdk");
        AppLogger.info("FqlPaySDK-Core", "init success !");
        initialized = true;
    }

    public static void setCustomUI(UIConfig uiConfig) {

        // A null config is ignored; otherwise every value, including all four animation ids, is
        // taken from it.
        if (uiConfig != null) {
            FqlPaySDK.titleColor = uiConfig.getTitleColor();
            FqlPaySDK.startEnterAnim = uiConfig.getStartEnterAnim();
            FqlPaySDK.startExitAnim = uiConfig.getStartExitAnim();
            FqlPaySDK.finishEnterAnim = uiConfig.getFinishEnterAnim();
            FqlPaySDK.finishExitAnim = uiConfig.getFinishExitAnim();
        }
    }

    // The base class is refused because it must be extended. The manifest check only runs in debug
    // mode with a context; otherwise the class, or null, is stored as given.
    public static void setLbsService(Class<? extends FqlLbsService> service) {
        if (service == FqlLbsService.class) {
            AppLogger.debug("FqlPaySDK-LBS", "can't direct use FqlLbsService, please extend it!");
            return;
        }

        Context context = FqlPaySDK.getContext();
        if (isDebug() && context != null && service != null) {
            Intent intent = new Intent(context, service);
            if (context.getPackageManager().resolveService(intent, 0) == null) {
                AppLogger.debug("FqlPaySDK-LBS", "please declare " + service.getSimpleName() + " in AndroidManifest.xml");
            }
        }

        lbsServiceClass = service;
    }

    // Opens the web pay page directly, without the pre-checks of doFqlPay.
    private static void openWebPayDirectly(String url, PayCallback callback) {
        // Does nothing before init, and unlike doFqlPay it replaces any callback that is still
        // waiting.
        if (!initialized) {
            return;
        }

        payCallback = callback;

        openWebPay(url, callback);
    }

    // Diagnostic call that needs a context and a registered LBS service class and shows the
    // received location, or "failed", as a toast.
    public static synchronized void testGetLbs() {
        AppLogger.info("FqlPaySDK-LBS", "testGetLbs");

        if (FqlPaySDK.getContext() == null) {
            FqlPaySDK.showToast("please init SDK first", Toast.LENGTH_SHORT);
            return;
        }

        if (FqlPaySDK.getLbsServiceClass() == null) {
            FqlPaySDK.showToast("please invoke setLbsService first", Toast.LENGTH_SHORT);
            return;
        }

        if (lbsListener == null) {
            lbsListener = new FqlLbsListener() {
                @Override
                public void onReceiveLocation(boolean result, FqlLocation location) {
                    String tipStr;
                    if (result && location != null) {
                        FqlPaySDK.showToast(location.toString(), Toast.LENGTH_LONG);
                        tipStr = "testGetLbs----->" + location.toString();
                    } else {
                        FqlPaySDK.showToast("failed", Toast.LENGTH_SHORT);
                        tipStr = "testGetLbs----->failed";
                    }
                    AppLogger.info("FqlPaySDK-LBS", tipStr);
                }
            };
        }

        FqlLbsService.setListener(lbsListener);

        // Millisecond time divided by 3000 means calls in the same 3-second window share an id;
        // for example 9000 and 11999 both give 3.
        long requestId = System.currentTimeMillis() / 3000;
        FqlLbsService.requestLocation(FqlPaySDK.getContext(), requestId + "", FqlPaySDK.getLbsServiceClass());
    }

    // Each call returns a fresh builder; its settings have no effect until init runs on it.
    public static FqlPaySDK with(Context context) {
        return new FqlPaySDK(context);
    }

    public void init() {
        init(true);
    }

    // The check here is a fast path; doInit repeats it under its lock. With async true the work
    // runs on a ThreadUtils thread, so initialized may still be false when this returns, and an
    // immediate doFqlPay then fails with the not-initialized result.
    public void init(boolean async) {
        if (initialized) {
            AppLogger.warn("FqlPaySDK-Core", "have already init !");
            return;
        }

        if (async) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doInit();
                }
            });
        } else {
            doInit();
        }
    }

    // Like the other setters, this only stores the value on the builder; doInit reads it.
    public FqlPaySDK setClientId(String clientId) {
        this.clientIdInput = clientId;
        return this;
    }

    public FqlPaySDK setDebug(boolean debug) {
        this.debugEnabled = debug;
        return this;
    }

    public FqlPaySDK setJNI(JNIImpl jniImpl) {
        this.jniImpl = jniImpl;
        return this;
    }

    public FqlPaySDK setReadSms(boolean readSms) {
        this.readSmsEnabled = readSms;
        return this;
    }
}
