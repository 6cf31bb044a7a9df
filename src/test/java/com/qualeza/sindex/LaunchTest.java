package com.qualeza.sindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.qualeza.sindex.biz.frame.FrameActivity;
import com.qualeza.sindex.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Screens.stopBackend();
    }

    @Test
    public void firstRunAcceptsPrivacyThenShowsTheHomeFeedInFourTabs() {
        FrameActivity frame = Start.launch(false);

        TabLayout tabs = frame.findViewById(R.id.mTabLayout);
        assertEquals(4, tabs.getTabCount());
        assertTrue(Screens.texts(Screens.root(frame)).contains("Air Max 90 Infrared"));
    }
}
