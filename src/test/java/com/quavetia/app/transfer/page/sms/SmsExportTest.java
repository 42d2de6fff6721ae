/*
 * Drives SMS selection and export end to end under Robolectric. Rows are inserted into an
 * in-memory sms provider, and a peer session's SMS tile then starts the selector for a result. The
 * first test checks the per-category lists and the selection counters, then the tip shown when
 * nothing is selected, and finally the CSV the app writes through a create-document result.
 * FakeSms is registered before each test, and tearDown stops the peer and shuts the app host so
 * the next test starts clean. A second test checks hit-testing on the scrolled category title row
 * as a bare view.
 */
package com.quavetia.app.transfer.page.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.FakeTableProvider;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.page.sms.select.ActivitySmsSelector;
import com.quavetia.app.transfer.page.sms.select.UnderlineIndicatorView;
import com.quavetia.app.transfer.page.sms.select.category.FragmentSmsListBase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 10, SMS: the selector opened from a session's SMS tile shows the phone's messages by
 * category, and exports the selected ones to a CSV document. The messages are in {@link FakeSms};
 * the document is captured by the shadow content resolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SmsExportTest {

    /**
     * Base timestamp; rows are spaced by MINUTE so their order by date is fixed, and the expected
     * lists below, newest first, follow from these offsets.
     */
    private static final long T0 = 1700000000000L;
    private static final long MINUTE = 60000L;

    /**
     * JUnit makes a new instance per test, so each test gets its own peer, stopped in tearDown.
     */
    private final Peer peer = Peer.start("Huawei", "P40", "peer");

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @Before
    public void providers() {
        // Registered under authority "sms" before each test, so the inserts in sms() and the app's
        // reads hit the same table.
        Robolectric.setupContentProvider(FakeSms.class, "sms");
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
    }

    @Test
    public void selectorShowsCategoriesAndExportsTheSelectedToCsv() {
        // Per the assertions below, the type 2 row goes to page 0 and the type 1 rows are split
        // over pages 1 to 3. The null-body row shows on none of those pages, yet the total counter
        // counts all six rows.
        sms(2, "10010", "晚上见", T0 + 4 * MINUTE);
        sms(1, "13800000000", "你好，在吗", T0 + 3 * MINUTE);
        sms(1, "10690000", "您的验证码是 1234", T0 + 2 * MINUTE);
        sms(1, "10691111", "帮我买彩票", T0 + MINUTE);
        sms(1, "10692222", null, T0);
        sms(1, "13800000000", "收到,谢谢\n明天见", T0 + 5 * MINUTE);
        // Granted before the session opens, so the selector can read the provider.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_SMS);
        ActivitySession session = peer.openSession(Peer.launchApp());

        // The switch is tapped first, then the SMS tile; the selector must be started for a result
        // from the session.
        AppHost.tap(session.findViewById(R.id.input_object_switch));
        AppHost.tap(session.findViewById(R.id.input_obj_1_4));
        assertEquals(ActivitySmsSelector.class.getName(),
                shadowOf(session).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ActivitySmsSelector selector = AppHost.follow();
        assertEquals(Arrays.asList("晚上见"), bodies(page(selector, 0)));
        assertEquals("0 / 6", selector.vSelectStatus.getText().toString());
        // The inbox lists newest first: T0 + 5 minutes comes before T0 + 3 minutes.
        assertEquals(Arrays.asList("收到,谢谢\n明天见", "你好，在吗"), bodies(page(selector, 1)));
        assertEquals(Arrays.asList("您的验证码是 1234"), bodies(page(selector, 2)));
        assertEquals(Arrays.asList("帮我买彩票"), bodies(page(selector, 3)));

        // Nothing selected: a tip, and no document is asked for.
        AppHost.tap(selector.findViewById(R.id.btn_save));
        // The tip is found by its fragment tag and dismissed at the end so it does not cover the
        // later taps.
        DialogFragment tip = (DialogFragment) selector.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals("您还未选择要保存的短信", ((TextView) tip.requireView().findViewById(R.id.error_message)).getText().toString());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        tip.dismiss();

        // Select-all on the inbox gives 2 / 2 and one tap in the codes page gives 1 / 1. The
        // selector's counter sums these, 2 + 1 = 3, against all six rows.
        View inbox = page(selector, 1);
        AppHost.tap(inbox.findViewById(R.id.btn_all_select));
        assertEquals("2 / 2", text(inbox, R.id.select_status));
        View codes = page(selector, 2);
        AppHost.tap(((RecyclerView) codes.findViewById(R.id.sms_list)).getChildAt(0));
        assertEquals("1 / 1", text(codes, R.id.select_status));
        assertEquals("3 / 6", selector.vSelectStatus.getText().toString());

        AppHost.tap(selector.findViewById(R.id.btn_save));
        // With a selection, saving asks for a CSV document whose suggested title is the name
        // prefix plus 14 digits.
        ShadowActivity.IntentForResult create = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("text/csv", create.intent.getType());
        String name = create.intent.getStringExtra(Intent.EXTRA_TITLE);
        assertTrue(name, name.matches("短信备份_\\d{14}\\.csv"));
        // The output stream must be registered before the result is delivered, so that the app's
        // write lands in the csv buffer.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abackup.csv");
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        shadowOf(selector.getContentResolver()).registerOutputStream(document, csv);
        shadowOf(selector).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(document));

        // The buffer is read only after the save-result layout is shown.
        AppHost.waitFor(() -> selector.findViewById(R.id.save_result_layout).isShown());
        assertEquals(name, text(selector, R.id.save_file_name));
        // The expected CSV has CRLF line ends, a header, and only the three selected rows, newest
        // first. The body holding a comma and a newline is wrapped in double quotes, while the
        // others are written bare.
        assertEquals("类型,时间,发/收件人,内容\r\n"
                + "收件," + date(T0 + 5 * MINUTE) + ",13800000000,\"收到,谢谢\n明天见\"\r\n"
                + "收件," + date(T0 + 3 * MINUTE) + ",13800000000,你好，在吗\r\n"
                + "收件," + date(T0 + 2 * MINUTE) + ",10690000,您的验证码是 1234\r\n",
                new String(csv.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void tapOnTheScrolledCategoryRowPicksTheTitleUnderIt() {
        // Laid out at half its titles' total width, with a gap of ten dp1 and no side gap, so
        // selecting index 3 forces a positive scroll offset.
        UnderlineIndicatorView row = new UnderlineIndicatorView(AppHost.app(), null);
        row.setTitles(Arrays.asList("发件箱", "收件箱", "验证码", "垃圾短信"));
        // Half as wide as its titles need: on the last page the row is scrolled to show it.
        row.layout(0, 0, (int) (UnderlineIndicatorView.totalWidth(row.titleWidth, row.dp1 * 10, false) / 2), 44 * row.dp1);
        row.setPagerIndex(3, 0);
        assertTrue(row.computeXOffset() > 0);
        // The array lets the lambda record the picked index; -1 means the callback never ran.
        int[] picked = {-1};
        row.setOnItemSelectLsn(index -> picked[0] = index);
        // The center of title 3 minus the scroll offset is where that title is drawn on screen, so
        // a lone ACTION_UP there must pick index 3.
        float x = UnderlineIndicatorView.centerOfIndex(3, row.titleWidth, row.hasSideGap, row.titleGap) - row.computeXOffset();
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(3, picked[0]);
    }

    // ---- helpers ----

    private static void sms(int type, String address, String body, long date) {
        // date_sent is set one second before date, and the row goes through the app's own content
        // resolver into FakeSms.
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("date_sent", date - 1000);
        AppHost.app().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }

    private static String date(long time) {
        // Uses the same pattern as the CSV time column, in the default time zone, so the expected
        // rows match the app's output.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** Swipes to the category's page and returns its view once its list is shown. */
    private static View page(ActivitySmsSelector selector, int position) {
        ((ViewPager) selector.findViewById(R.id.category_pager)).setCurrentItem(position);
        // Lets the pager create the fragment for the new position.
        AppHost.idle();
        FragmentSmsListBase[] page = new FragmentSmsListBase[1];
        AppHost.waitFor(() -> {
            // This is the default tag that a fragment pager adapter gives the page at this
            // position.
            page[0] = (FragmentSmsListBase) selector.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.category_pager + ":" + position);
            // Waits until every adapter item is laid out as a child, so bodies() reads the whole
            // list; this holds only while all items fit on screen.
            return page[0] != null && page[0].smsList.getChildCount() == page[0].adapter.getItemCount();
        });
        return page[0].requireView();
    }

    private static List<String> bodies(View page) {
        RecyclerView list = page.findViewById(R.id.sms_list);
        List<String> bodies = new ArrayList<>();
        // Child order is on-screen order, which is the list order asserted above.
        for (int i = 0; i < list.getChildCount(); i++) bodies.add(text(list.getChildAt(i), R.id.sms_body));
        return bodies;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The SMS provider's sms table, read only by the app. */
    public static class FakeSms extends FakeTableProvider {
        public FakeSms() {
            // Columns with defaults take their values here, since sms() sets only type, address,
            // body, date and date_sent.
            super("sms", Telephony.Sms.CONTENT_URI,
                    "CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, type, address, date, date_sent,"
                    + " read DEFAULT 0, seen DEFAULT 0, status DEFAULT -1, body, person, protocol DEFAULT 0,"
                    + " reply_path_present DEFAULT 0, service_center, locked DEFAULT 0, error_code DEFAULT 0, subject)");
        }
    }
}
