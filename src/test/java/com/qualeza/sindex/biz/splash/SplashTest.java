/*
 * Checks the splash screen against the running backend: setUp starts the backend, launches the app
 * through Screens and then builds a SplashActivity through its whole start-up, and tearDown stops
 * the backend again. The tests cover the three ways off the splash. Each advances the main
 * looper's clock so that any pending timer fires before it checks which screens were started.
 */
package com.qualeza.sindex.biz.splash;

import static com.qualeza.sindex.Screens.next;
import static com.qualeza.sindex.Screens.shown;
import static com.qualeza.sindex.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Later launches: the privacy choice is remembered, the splash shows the stand-in's image and leaves by tap, skip or timer. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private ActivityController<SplashActivity> screen;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.launchApp();
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views exist and anything it posts is queued before a test runs.
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = screen.get();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void tappingTheStandInSplashImageOpensItsProductThroughTheMainScreen() {
        assertFalse(Screens.latestDialog().isShowing());
        ImageView image = splash.findViewById(R.id.mImageLanuch);
        // The image loads asynchronously, so the test waits until a bitmap is in place; a click
        // before that would hit the view with nothing to open.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();

        // The tap must pass through FrameActivity first, and the product screen is looked for
        // among what that frame starts, not what the splash starts.
        ProductDetailActivity detail = next(next(splash, FrameActivity.class), ProductDetailActivity.class);
        waitFor(() -> shown(detail).contains("Air Jordan 1 High OG Chicago"));
    }

    @Test
    public void skipOpensTheMainScreenOnceAndTheTimerAddsNoSecond() {
        splash.findViewById(R.id.mBtnSkip).performClick();
        next(splash, FrameActivity.class);

        // Four seconds of main-looper time let the splash's posted timer run, so a second start
        // from it would make the null check fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backBeforeTheTimerLeavesTheAppWithoutOpeningTheMainScreen() {
        splash.onBackPressed();
        // The test ends the activity's life itself, as the system would after back, so any timer
        // still posted then runs during the idle below.
        screen.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
