/*
 * Starts the local backend, then drives the app from its splash screen through the privacy dialog
 * to the main screen and waits for the home feed to fill. launch does the driving and returns the
 * main activity, printing and saving a capture of each screen only when show is true. start wraps
 * it so the backend is stopped even if a step fails.
 */
package com.qualeza.sindex;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.biz.splash.SplashActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the backend stand-in on loopback, then the app from its launcher activity. A first run
 * shows the privacy dialog; accepting it opens the main screen, whose home tab shows the stand-in's feed. Each screen
 * is printed and saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Backend.start());
        try {
            launch(true);
        } finally {
            Backend.stop();
        }
    }

    /** Splash, the privacy dialog accepted, then the main screen once the home feed has loaded. */
    static FrameActivity launch(boolean show) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read right after setup, since the splash has already shown the privacy dialog by then;
        // accepting it below is what lets the splash move on to the main screen.
        Dialog privacy = Screens.latestDialog();
        if (show) {
            Screens.show("1-splash", Screens.root(splash));
            Screens.show("2-privacy", privacy.getWindow().getDecorView());
        }
        privacy.findViewById(R.id.mBtnPositive).performClick();
        FrameActivity frame = Screens.next(splash, FrameActivity.class);
        RecyclerView feed = frame.findViewById(R.id.index_recycler);
        // The feed loads asynchronously, so the main screen is captured and returned only once its
        // adapter exists and holds more than one item.
        Screens.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        if (show) {
            Screens.show("3-main", Screens.root(frame));
        }
        return frame;
    }
}
