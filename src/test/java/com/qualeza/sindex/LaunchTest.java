/*
 * Launches the app under Robolectric against a backend started before each test and stopped after
 * it, then checks the first screen through its tab layout and the texts it shows.
 */
package com.qualeza.sindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        // Stops through Screens so that requests still running are handled before the backend goes
        // away.
        Screens.stopBackend();
    }

    @Test
    public void firstRunAcceptsPrivacyThenShowsTheHomeFeedInFourTabs() {
        FrameActivity frame = Start.launch(false);

        TabLayout tabs = frame.findViewById(R.id.mTabLayout);
        assertEquals(4, tabs.getTabCount());
        assertTrue(Screens.texts(Screens.root(frame)).contains("Air Max 90 Infrared"));
        // Fails if the toast reporting that SDK initialisation failed appeared during launch.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
    }
}
