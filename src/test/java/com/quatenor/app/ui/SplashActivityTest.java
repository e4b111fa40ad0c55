package com.quatenor.app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startWithoutLoginShowsTheFiveTabs() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        assertEquals(Arrays.asList("资讯", "介绍", "产品", "好友", "我的"),
                AppTestSupport.visibleTexts(launcher.findViewById(R.id.bottom_layout)));
    }
}
