/*
 * Checks the main screen's tab switching and the LAN server behind it under Robolectric. startMain
 * launches with the agreement flag already stored and waits for the home view model's local info.
 * tapTab and swipe move the pager, and settle advances the main looper one second, after which
 * assertTab compares pager page, selected bottom-bar item and action bar title. A second test
 * binds a TransferServer to a taken port and checks that no new Netty event loop thread outlives
 * the failure.
 */
package com.quavetia.app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.service.transfer.ITransferService;
import com.quavetia.app.transfer.service.transfer.TransferServer;
import com.quavetia.app.transfer.service.transfer.TransferService;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2, job 4: the main screen's tabs and its bound transfer service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bottom-bar item ids indexed by pager page: TABS[page] is both what tapTab clicks and what
     * assertTab expects selected.
     */
    private static final int[] TABS = {R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications};

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    /** Starts the app as on a later start (agreement already given) and returns its main screen. */
    public static MainActivity startMain() {
        AppHost.hostService(TransferService.class);
        // Storing the agreement flag first skips the agreement screen, so follow() lands on
        // MainActivity.
        PreferStore.get().setBoolean("agree-protocol-20230531", true);
        AppHost.launch();
        MainActivity main = AppHost.follow();
        // Waits until the home view model has its local info before any tab is touched.
        AppHost.waitFor(() -> main.homeViewModel.getLocal() != null);
        return main;
    }

    /** Taps a bottom-bar tab and lets the pager settle. */
    public static void tapTab(MainActivity main, int page) {
        main.findViewById(TABS[page]).performClick();
        settle();
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void barAndSwipeSwitchTabsAndTheServerListens() throws Exception {
        MainActivity main = startMain();
        tapTab(main, 1);
        assertTab(main, 1, main.getString(R.string.title_dashboard));
        tapTab(main, 2);
        // The third page shows an empty title.
        assertTab(main, 2, "");
        tapTab(main, 0);
        assertTab(main, 0, main.getString(R.string.app_name));

        swipe(main.navigationPager, 1);
        assertTab(main, 1, main.getString(R.string.title_dashboard));
        swipe(main.navigationPager, 1);
        assertTab(main, 2, "");
        // Two backward swipes from page 2 return to page 0.
        swipe(main.navigationPager, -1);
        swipe(main.navigationPager, -1);
        assertTab(main, 0, main.getString(R.string.app_name));

        // The service the home view model bound; connecting a socket to its key's port shows the
        // server accepts on loopback.
        ITransferService bound = main.homeViewModel.transferService.getValue();
        assertTrue(bound.isRunning());
        try (Socket socket = new Socket("127.0.0.1", bound.getKey().getPort())) {
            assertTrue(socket.isConnected());
        }
    }

    @Test
    public void serverOnATakenPortLeavesNoEventLoopRunning() throws Exception {
        // Threads alive before, so only threads started by the failed server count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // ServerSocket(0) takes a free port and holds it, so TransferServer's bind fails with
        // BindException.
        try (ServerSocket taken = new ServerSocket(0)) {
            new TransferServer(taken.getLocalPort(), null);
            fail("bound a port in use");
        } catch (java.net.BindException expected) {
            // the service goes on to its next port
        }
        // Polls until no thread that started after the snapshot has a name beginning
        // nioEventLoopGroup.
        AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> !before.contains(t) && t.getName().startsWith("nioEventLoopGroup")));
    }

    private static void assertTab(MainActivity main, int page, String title) {
        assertEquals(page, main.navigationPager.getCurrentItem());
        assertEquals(TABS[page], main.navView.getSelectedItemId());
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    /** Drags the pager by most of its width, towards the next (1) or previous (-1) page. */
    private static void swipe(ViewPager2 pager, int direction) {
        pager.beginFakeDrag();
        // Negative offset for direction 1: on a 360 px pager the drag is -252 px, leftwards,
        // moving to the next page.
        pager.fakeDragBy(-direction * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle();
    }
}
