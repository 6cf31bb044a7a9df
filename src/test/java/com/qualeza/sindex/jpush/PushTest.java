/*
 * Simulates a tapped push notification by broadcasting the intent the JPush SDK sends, then checks
 * which screens the app's receivers open. setUp starts the backend, launches the app to its
 * FrameActivity and clears the launch's recorded starts, and tearDown stops the backend. A product
 * push goes through a newly started FrameActivity that must forward to the product. A page push
 * opens WebActivity from the running frame.
 */
package com.qualeza.sindex.jpush;

import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.waitForText;
import static com.qualeza.sindex.Screens.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification opened: the app's receivers turn its extras into one screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        frame = Screens.launchApp();
        // Without this, the launch's own activity starts would still be queued and the
        // single-start checks below would read them.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void aProductPushOpensTheProductThroughTheMainScreenOnce() {
        open("{\"resource_type\":\"ShoeSku\",\"resource_id\":3}");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());
        // Peeking after getNextStartedActivity shows the queue is now empty, so the push started
        // exactly one activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Robolectric only records the start, so the recorded intent is replayed into a new
        // FrameActivity; the test expects its extras to lead that frame on to the product.
        FrameActivity opened = Robolectric.buildActivity(FrameActivity.class, main).setup().get();
        waitForText(waitNext(opened, ProductDetailActivity.class), "Air Jordan 4 Retro Bred");
    }

    @Test
    public void aPagePushOpensThePageWhoseBackGoesToTheMainScreen() {
        String url = Backend.baseUrl() + "/pages/share";
        open("{\"resource_type\":\"Url\",\"url\":\"" + url + "\"}");
        WebActivity web = next(frame, WebActivity.class);
        // The WebView shadow records loads instead of fetching them, so the last loaded URL shows
        // what the page was pointed at.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(com.qualeza.sindex.R.id.mWebView)).getLastLoadedUrl());
        assertNull(shadowOf(app).peekNextStartedActivity());

        web.onBackPressed();
        next(web, FrameActivity.class);
        // Back must both start FrameActivity and finish the page itself.
        assertTrue(web.isFinishing());
    }

    /** What JPush sends when the user taps a notification. */
    private void open(String extra) {
        // setPackage limits delivery to this app's receivers; the EXTRA string carries the JSON
        // payload they parse.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        // Receivers run on the main looper, so it must be idled before the caller inspects the
        // started activities.
        Screens.idle();
    }
}
