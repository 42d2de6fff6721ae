package com.quavetia.app.transfer.page.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.page.uc.UserTab;
import com.quavetia.app.transfer.page.update.UpdateActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Issue 3, job 1: the welcome screen's start data decides what opens after it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartDataTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void backend() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        backend.unpublish();
        AppHost.shutDown();
    }

    @Test
    public void startDataOpensMainAloneOrWithUpdateOnTop() {
        // An update below flag 2 is handled as none (no update is WelcomeActivityTest's start).
        backend.publish(200, "2.0.0", "新版本说明", 1, new byte[]{1, 2, 3});
        assertTrue(UserTab.start() instanceof MainActivity);
        assertNull("MainActivity alone", shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.shutDown();

        backend.publish(200, "2.0.0", "新版本说明", 2, new byte[]{1, 2, 3});
        // The latest start comes first: UpdateActivity, started after MainActivity, is on top of it.
        UpdateActivity update = UserTab.start();
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertEquals("版本号：2.0.0", update.tvVersionName.getText().toString());
        assertEquals("新版本说明", update.tvUpdateInfo.getText().toString());
    }
}
