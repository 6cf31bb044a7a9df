/*
 * Checks the in-app update flow against the backend. On launch an out-of-date app gets the
 * new-version dialog, and tapping upgrade starts AppUpgradeService. That service downloads the
 * package into the cache, posts a notification and starts the installer. The settings check runs
 * with the installed version unchanged and expects the up-to-date message instead. setUp and
 * tearDown start and stop the backend around every test.
 */
package com.qualeza.sindex.update;

import static com.qualeza.sindex.Screens.dialog;
import static com.qualeza.sindex.Screens.tap;
import static com.qualeza.sindex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.personal.SettingActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The update check: a newer version offered on start and downloaded from the stand-in; none offered from the settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void anOlderAppIsOfferedTheNewVersionWhoseApkIsDownloadedAndInstalled() throws Exception {
        // A versionCode of 0 is below any version the backend offers, so the check at launch must
        // find an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        FrameActivity frame = Screens.launchApp();
        waitFor(() -> Screens.latestDialog().isShowing() && Screens.texts(dialog()).contains("检测到新版本啦"));
        // Clears the starts made during launch, so the wait below sees only the installer.
        shadowOf(app).clearNextStartedActivities();
        tap(dialog(), "升级");

        // Robolectric records startService without running the service, so the test takes the
        // recorded intent and runs AppUpgradeService itself.
        Intent download = shadowOf(frame).getNextStartedService();
        // startCommand with flags 0 and start id 1 hands the recorded intent to the service.
        Robolectric.buildService(AppUpgradeService.class, download).create().startCommand(0, 1);
        // The download finishes asynchronously; the wait ends once the next started activity is an
        // ACTION_VIEW, which is the install request.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(new File(app.getCacheDir(), "Upgrade"), "Sneaker");
        // The downloaded file must hold exactly the body the backend served.
        assertEquals("sindex 3.3.12", new String(Files.readAllBytes(apk.toPath())));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The service must have left a notification under id 123.
        assertTrue(shadowOf(notifications).getNotification(123) != null);
    }

    @Test
    public void theSettingsCheckSaysTheAppIsUpToDate() {
        Screens.launchApp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, "检查更新");
        waitFor(() -> Screens.latestDialog().isShowing() && Screens.texts(dialog()).contains("您当前已是最新版本"));
    }
}
