/*
 * Checks how the main screen handles back presses and intents delivered to it while it runs.
 * handOver sends an intent through onNewIntent, as the system does for an instance already
 * running. Each check then reads the next activity the main screen started.
 */
package com.qualeza.sindex.biz.frame;

import static com.qualeza.sindex.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: links it is handed later (from a push or the splash), and leaving by back twice. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        frame = Screens.launchApp();
        // Launching may already have queued started activities. Clearing them keeps each check on
        // the next started activity about the test's own step.
        shadowOf(frame).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    /** Delivers an intent to the running main screen, as the system does for a new start of it. */
    private void handOver(Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(frame, intent);
    }

    @Test
    public void backOnceHintsAndBackTwiceGoesToTheHomeScreenWithoutClosing() {
        // The first back only shows the hint toast and starts nothing.
        frame.onBackPressed();
        assertEquals("再按一次退出球鞋指数", toast());
        assertNull(shadowOf(frame).getNextStartedActivity());

        // A second back starts the home intent, while the activity itself does not finish.
        frame.onBackPressed();
        Intent home = shadowOf(frame).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(frame.isFinishing());
    }

    @Test
    public void anOrderOrWithdrawalLinkHandedToTheRunningScreenOpensItsPage() {
        // ShoeOrder with resource_id 42 opens the order detail with orderId 42. The 0 is only the
        // default the check would read if the extra were missing.
        handOver(new Intent().putExtra("resource_type", "ShoeOrder").putExtra("resource_id", 42));
        Intent order = shadowOf(frame).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(42, order.getIntExtra("orderId", 0));

        // UserWithdraw carries no id and opens the trade records.
        handOver(new Intent().putExtra("resource_type", "UserWithdraw"));
        assertEquals(TradeRecordActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
    }
}
