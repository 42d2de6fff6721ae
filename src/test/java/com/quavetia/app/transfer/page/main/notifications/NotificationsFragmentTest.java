/*
 * Checks the User tab while signed out. The header has to show the signed-out name text with the
 * default avatar and hide the VIP tip. Each of the seven option rows has to be visible, carry its
 * expected title and open its own activity, and the header has to open LoginActivity. assertOpens
 * clicks a view, follows the activity that started and checks that it is running and shown. A
 * collecting RxJava error handler guards the whole run, and tearDown resets RxJavaPlugins so the
 * handler cannot reach other tests.
 */
package com.quavetia.app.transfer.page.main.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.user.view.LoginActivity;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.MainActivityTest;
import com.quavetia.app.transfer.page.auth.ActivityAuthorizeGuide;
import com.quavetia.app.transfer.page.uc.AboutActivity;
import com.quavetia.app.transfer.page.uc.ClearStorageActivity;
import com.quavetia.app.transfer.page.uc.OrderHistoryActivity;
import com.quavetia.app.transfer.page.uc.SuggestionActivity;
import com.quavetia.app.transfer.page.uc.UseGuideActivity;
import com.quavetia.app.transfer.page.uc.WifiShareActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2, job 7: the User tab, signed out. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Row ids in on-screen order. The titles and screens arrays in the test are indexed in step
     * with this one, so all three have to keep the same length and order.
     */
    private static final int[] ROWS = {R.id.opt_bar_1, R.id.opt_bar_2, R.id.opt_bar_3, R.id.opt_bar_4,
            R.id.opt_bar_5, R.id.opt_bar_6, R.id.opt_bar_7};

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
        RxJavaPlugins.reset();
    }

    @Test
    public void userTabShowsTheSignedOutHeaderAndSevenRowsThatOpenTheirScreens() {
        // An Rx error with nowhere to go ends the app on a phone (no handler is set).
        List<Throwable> crashes = new ArrayList<>();
        // Undelivered Rx errors land in this list instead of the default path, and the last
        // assertion turns any of them into a failure.
        RxJavaPlugins.setErrorHandler(crashes::add);
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tapTab(main, 2);

        assertEquals("点击登录", ((TextView) main.findViewById(R.id.nike_name)).getText().toString());
        // getCreatedFromResId tells which drawable resource the avatar was built from.
        assertEquals(R.drawable.ic_unlogin_avatar,
                shadowOf(((ImageView) main.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(main.findViewById(R.id.vip_tip_state).isShown());
        String[] titles = {"解锁全部功能", "使用帮助", "分享应用", "清理存储空间", "历史订单", "意见反馈", "关于应用"};
        Class<?>[] screens = {ActivityAuthorizeGuide.class, UseGuideActivity.class, WifiShareActivity.class,
                ClearStorageActivity.class, OrderHistoryActivity.class, SuggestionActivity.class, AboutActivity.class};
        // Each row is clicked and followed in turn. A wrong title or a screen that closes itself
        // stops the loop at that row.
        for (int i = 0; i < ROWS.length; i++) {
            View row = main.findViewById(ROWS[i]);
            assertTrue(row.isShown());
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            assertOpens(row, screens[i]);
        }
        // The header is checked after the rows, and it has to open the sign-in screen.
        assertOpens(main.findViewById(R.id.user_header_layout), LoginActivity.class);
        // Checked last, after every click, so an Rx error raised while any opened screen starts
        // also fails the test.
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * follow returns the activity the click started. That activity must be of the expected class,
     * not finishing, and have its window shown, so a screen that finishes itself on start fails
     * here.
     */
    private static void assertOpens(View view, Class<?> screen) {
        view.performClick();
        Activity opened = AppHost.follow();
        assertEquals(screen, opened.getClass());
        assertFalse(opened.isFinishing());
        assertTrue(opened.getWindow().getDecorView().isShown());
    }
}
