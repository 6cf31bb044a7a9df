/*
 * Drives the settings screens of a signed-in buyer under Robolectric. Each test opens the settings
 * activity from the Me tab frame that setUp builds, taps rows, and checks what the screen, a
 * dialog, a toast or the next started activity shows. Sign-out is checked on the backend through
 * an account request that must come back with 401. Cache clearing is checked against a file
 * written into the screen's own cache folder. Feedback is checked through the suggestion screen's
 * snackbar texts.
 */
package com.qualeza.sindex.biz.personal;

import static com.qualeza.sindex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.user.LoginActivity;
import com.qualeza.sindex.net.account.AccountRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends PersonalCase {

    /**
     * The Me tab frame of the signed-in buyer; every test reaches its screens through it, so setUp
     * must run first.
     */
    private FrameActivity frame;

    @Before
    public void setUp() {
        frame = MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD);
    }

    private SettingActivity settings() {
        // Taps the settings row on the Me tab and returns the settings activity it started.
        return MeTab.tap(frame, R.id.mLayoutSetting, SettingActivity.class).get();
    }

    @Test
    public void signOutEndsTheSessionAndGatesTheAccountRows() {
        SettingActivity settings = settings();
        assertEquals("V3.3.12", text(settings, R.id.mTextVersion));
        settings.findViewById(R.id.mTextSignOut).performClick();
        // The sign-out is proved on the server: the wait ends only once an account request made
        // with the current client gets 401.
        Screens.waitFor(() -> Screens.call(new AccountRequest()).code == 401);

        settings.findViewById(R.id.mTextAccount).performClick();
        // With the session gone, the account row no longer opens a page but a dialog asking the
        // user to log in first.
        Screens.waitFor(() -> Screens.texts(Screens.dialog()).contains("请先登录用户账号!"));
        settings.findViewById(R.id.mTextSignOut).performClick();
        // The same sign-out row, tapped a second time, now leads to the login screen.
        Screens.started(settings, LoginActivity.class);
    }

    @Test
    public void cacheIsMeasuredThenClearedOnce() throws Exception {
        // The screen's folders are fixed once per process (here: per test JVM), so the file goes where it looks.
        File dir = SettingActivity.Companion.getCacheDirs()[0];
        dir.mkdirs();
        File temp = new File(dir, "photo.tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // 2048 bytes is the figure the cache row must show: 2048 / 1024 = 2.00, rendered as
            // "2.00KB".
            out.write(new byte[2048]);
        }
        // Storage permissions are granted before the screen opens, so the size it measures on
        // opening can include the file.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = settings();
        Screens.waitFor(() -> text(settings, R.id.mTextCache).equals("2.00KB"));

        settings.findViewById(R.id.mLayoutClearCache).performClick();
        Screens.waitToast("缓存已清除！");
        assertFalse(temp.exists());
        // After clearing, the cache row is left empty rather than showing a zero size.
        assertEquals("", text(settings, R.id.mTextCache));
        settings.findViewById(R.id.mLayoutClearCache).performClick();
        // A second clear finds nothing and says no cache is left; the toast is read at once,
        // without waiting.
        assertEquals("一点缓存都木有啦~", Screens.toast());
    }

    @Test
    public void checkUpdateSaysTheAppIsCurrent() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.mLayoutCheckUpdate).performClick();
        Screens.waitFor(() -> Screens.texts(Screens.dialog()).contains("您当前已是最新版本"));
    }

    @Test
    public void feedbackIsCheckedAndSubmitted() {
        SuggestionActivity suggestion = MeTab.tap(settings(), R.id.mTextSuggest, SuggestionActivity.class).get();
        suggestion.findViewById(R.id.base_actionbar_right).performClick();
        MeTab.waitSnackbar(suggestion, "请输入反馈内容");

        EditText content = suggestion.findViewById(R.id.mEditContent);
        // Builds 501 copies of one character, one over the 500-character limit the snackbar names.
        content.setText(new String(new char[501]).replace('\0', '好'));
        MeTab.waitSnackbar(suggestion, "反馈内容不能超过500字");
        // The text keeps its surrounding spaces, yet the submission succeeds and the editor is
        // emptied afterwards.
        content.setText("  希望增加尺码对照表  ");
        suggestion.findViewById(R.id.base_actionbar_right).performClick();
        MeTab.waitSnackbar(suggestion, "提交成功，感谢您的反馈");
        assertEquals("", content.getText().toString());
    }

    @Test
    public void feedbackSentWithoutNetworkStaysInTheEditor() {
        SuggestionActivity suggestion = MeTab.tap(settings(), R.id.mTextSuggest, SuggestionActivity.class).get();
        EditText content = suggestion.findViewById(R.id.mEditContent);
        content.setText("希望增加尺码对照表");
        // With the backend stopped the submission cannot succeed, so the typed text must still be
        // in the editor once pending work settles.
        Screens.stopBackend();
        suggestion.findViewById(R.id.base_actionbar_right).performClick();
        Screens.settle();
        assertEquals("希望增加尺码对照表", content.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheBundledPages() {
        AboutActivity about = MeTab.tap(settings(), R.id.mTextAbout, AboutActivity.class).get();
        assertEquals("V3.3.12", text(about, R.id.mTextVersion));
        assertEquals("用户协议 | 隐私权政策", text(about, R.id.mTextProtocol));
        about.findViewById(R.id.mTextCompany).performClick();
        Intent page = Screens.started(about, WebActivity.class);
        assertEquals("公司信息", page.getStringExtra("title"));
        // The company page is a page bundled in the app's assets, not a remote address.
        assertEquals("file:///android_asset/web/companyInfo.html", page.getStringExtra("url"));
    }

    @Test
    public void appInfoRowOpensItsPageUnderItsName() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.mTextApp).performClick();
        assertEquals("应用信息", Screens.started(settings, WebActivity.class).getStringExtra("title"));
    }

    @Test
    public void permissionRowsOpenTheAppsPermissionSettings() {
        PermissionActivity permissions = MeTab.tap(settings(), R.id.mTextPermission, PermissionActivity.class).get();
        permissions.findViewById(R.id.mLayMicro).performClick();
        // The microphone row hands off to the system's app-details settings for this package
        // instead of requesting the permission itself.
        Intent system = shadowOf(permissions).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertTrue(system.getDataString().endsWith(permissions.getPackageName()));
    }
}
