/*
 * Checks the History tab of MainActivity under Robolectric. With nothing stored, the tab shows the
 * empty tip, and that tip's action returns to Home. Sessions inserted through SessionRepo before a
 * fresh start are listed newest first, and tapping a row opens ActivitySession for that session.
 * The test shuts AppHost down in the middle so that the second startMain reads the rows inserted
 * in between. The session helper builds the entities, and assertRow reads the three text views of
 * one row.
 */
package com.quavetia.app.transfer.page.main.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.MainActivityTest;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2, job 6: the History tab. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    @Test
    public void historyListsStoredSessionsNewestFirstOrTheEmptyTip() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // Tab index 1 is History; with no sessions stored yet, the empty tip is visible.
        MainActivityTest.tapTab(main, 1);
        assertTrue(main.findViewById(R.id.empty_tip).isShown());
        // The empty tip's action has to move the pager back to page 0 and select the Home item in
        // the bottom navigation. Both are checked only after settle lets the switch finish.
        main.findViewById(R.id.empty_action).performClick();
        MainActivityTest.settle();
        assertEquals(0, main.navigationPager.getCurrentItem());
        assertEquals(R.id.navigation_home, main.navView.getSelectedItemId());

        // Sessions stored by earlier connections show on the next start.
        AppHost.shutDown();
        // Inserted while the app is shut down, so only the next startMain can pick the rows up.
        // The older session goes in first, which makes the expected order the reverse of insertion
        // order.
        SessionRepo.get().insertSession(session("s-older", "Xiaomi", "Redmi Note 8", "ginkgo", "2023.06.01 10:00:00"));
        SessionRepo.get().insertSession(session("s-newer", "HUAWEI", "ALN-AL00", "HWALN", "2023.06.02 09:30:00"));
        main = MainActivityTest.startMain();
        MainActivityTest.tapTab(main, 1);
        assertFalse(main.findViewById(R.id.empty_tip).isShown());
        RecyclerView list = main.findViewById(R.id.session_list);
        // getChildCount counts laid-out rows, and here both sessions fit on screen.
        assertEquals(2, list.getChildCount());
        // The icon is the first letter of the brand. The title joins brand, model and device name
        // with " · ". The time line repeats createTime in the same yyyy.MM.dd HH:mm:ss pattern
        // that session parsed it with.
        assertRow(list, 0, "H", "HUAWEI · ALN-AL00 · HWALN", "创建于 2023.06.02 09:30:00");
        assertRow(list, 1, "X", "Xiaomi · Redmi Note 8 · ginkgo", "创建于 2023.06.01 10:00:00");

        // The first child is the newest session, so its id has to arrive in the session-id extra,
        // and the title shows brand and model joined by a slash.
        list.getChildAt(0).performClick();
        ActivitySession page = AppHost.follow();
        assertEquals("s-newer", page.getIntent().getStringExtra("session-id"));
        assertEquals("HUAWEI/ALN-AL00", page.vSessionTitle.getText().toString());
    }

    /**
     * row is a child index, not an adapter position, so it matches the data only while every row
     * is laid out.
     */
    private static void assertRow(RecyclerView list, int row, String icon, String title, String time) {
        assertEquals(icon, ((TextView) list.getChildAt(row).findViewById(R.id.session_name_icon)).getText().toString());
        assertEquals(title, ((TextView) list.getChildAt(row).findViewById(R.id.session_title)).getText().toString());
        assertEquals(time, ((TextView) list.getChildAt(row).findViewById(R.id.session_create_time)).getText().toString());
    }

    /**
     * For name n, brand b and model m, remoteName becomes n-b-m. lastAccessTime equals createTime,
     * so both orderings agree.
     */
    private static Session session(String id, String brand, String model, String name, String created) throws Exception {
        Session session = new Session();
        session.setSessionId(id);
        session.setRemoteDeviceBrand(brand);
        session.setRemoteDeviceModel(model);
        session.setRemoteDeviceName(name);
        session.setRemoteName(name + "-" + brand + "-" + model);
        // The address, port and the two codes fill fields that no assertion here reads.
        session.setRemoteIpLast("127.0.0.1");
        session.setRemotePort(1);
        session.setLocalIpLast("127.0.0.1");
        session.setRemoteCode(SecurityUtil.base64(SecurityUtil.aesEncode(null, new byte[16])));
        session.setLocalCode(SecurityUtil.base64(SecurityUtil.aesEncode(null, new byte[16])));
        // SimpleDateFormat parses in the JVM's default time zone, and the rows are expected to
        // show the same wall-clock text again, e.g. 2023.06.02 09:30:00.
        session.setCreateTime(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(created).getTime());
        session.setLastAccessTime(session.getCreateTime());
        return session;
    }
}
