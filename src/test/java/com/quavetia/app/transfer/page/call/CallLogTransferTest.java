/*
 * Robolectric tests for moving call logs between the app and a Peer. They pick and send calls
 * through ActivitySelectCallLog, save a received call-log message into the phone's call log, open
 * a save screen whose message does not exist, and preview sent calls. Each test gets a fresh
 * FakeCallLog registered under CallLog.AUTHORITY and its own Peer, both stopped after. The data
 * are always the three calls from calls(). Call lists are compared as "number date duration type
 * name" strings, built by line() for sent calls and by FakeCallLog.rows() for written ones.
 */
package com.quavetia.app.transfer.page.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.FakeTableProvider;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.call.save.ActivitySaveCallLog;
import com.quavetia.app.transfer.page.call.view.ActivityCallLogPreview;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Issue 10, call logs: picked and sent from a session (the send behind the purchase check is
 * called directly, with what the picker returned), received ones saved into the call log, and sent
 * ones previewed. The phone's call log is {@link FakeCallLog}; the other phone is a {@link Peer}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CallLogTransferTest {

    /**
     * Base epoch time in milliseconds; the three test calls are spaced 60000 ms apart from it.
     */
    private static final long T0 = 1700000000000L;

    /**
     * JUnit creates a new instance per test, so each test starts its own peer.
     */
    private final Peer peer = Peer.start("Huawei", "P40", "peer");
    private FakeCallLog callLog;

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @Before
    public void providers() {
        // Registers the fake under the call log authority, so inserts and queries on
        // CallLog.Calls.CONTENT_URI reach its table.
        callLog = Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
    }

    @Test
    public void pickerListsNewestFirstPicksAndSentMakesOneCallLogMessage() {
        // Inserted oldest first; the picker shows them newest first, so the expected names come
        // out reversed.
        for (CallLogInfo call : calls()) {
            AppHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values(call));
        }
        // Granted before the session opens so the picker can read the call log.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ActivitySession session = peer.openSession(Peer.launchApp());

        AppHost.tap(session.findViewById(R.id.input_object_switch));
        AppHost.tap(session.findViewById(R.id.input_obj_2_1));
        ActivitySelectCallLog picker = AppHost.follow();
        RecyclerView list = picker.findViewById(R.id.call_log_list);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("李四", "张三", "10086"), texts(list, R.id.call_log_name));
        assertEquals(Arrays.asList("13900000000", "13800000000", "10086"), texts(list, R.id.call_from));
        TextView sure = picker.findViewById(R.id.select_sure);
        // The counter reads selected over total, and send stays disabled at 0.
        assertEquals("确定发送(0/3)", sure.getText().toString());
        assertFalse(sure.isEnabled());

        View all = picker.findViewById(R.id.select_option_all);
        AppHost.tap(all);
        assertEquals("确定发送(3/3)", sure.getText().toString());
        assertTrue(all.isSelected());
        // Loaded again (as a recreated picker does): nothing is selected, and "all" selects again.
        picker.onPermissionOk();
        AppHost.idle();
        assertEquals("确定发送(0/3)", sure.getText().toString());
        assertFalse(all.isSelected());
        AppHost.tap(all);
        assertEquals("确定发送(3/3)", sure.getText().toString());
        AppHost.tap(all);
        assertEquals("确定发送(0/3)", sure.getText().toString());
        // Taps the oldest call at index 2, then the newest at index 0, giving 2/3 with the middle
        // row unselected.
        AppHost.tap(list.getChildAt(2));
        AppHost.tap(list.getChildAt(0));
        assertEquals("确定发送(2/3)", sure.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.select_flag).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.select_flag).getVisibility());
        AppHost.tap(sure);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Behind the purchase check: what FragSession sends once authCheck() passes.
        List<CallLogInfo> picked = ActivitySelectCallLog.getPreSelected();
        session.vModelSession.sendCallLogs(picked);
        AppHost.waitFor(() -> peer.received.size() == 1);
        MessagePack sent = peer.received.get(0);
        assertEquals(MessageType.callLog, sent.message.getType());
        // The message's simple data carries only the count; the calls themselves travel in extra
        // as JSON.
        assertEquals("{\"count\":2}", sent.message.getSimpleData());
        List<CallLogInfo> got = new Gson().fromJson(sent.extra, new TypeToken<List<CallLogInfo>>() {
        }.getType());
        // The picked calls arrive oldest first, and a missing name prints as "null" through string
        // concatenation.
        assertEquals("10086 " + T0 + " 30 1 null", line(got.get(0)));
        assertEquals("13900000000 " + (T0 + 120000) + " 0 3 李四", line(got.get(1)));

        View row = messageRow(session);
        assertEquals("2 通话记录", text(row, R.id.tip_info_call_logs));
        assertEquals("已发送，点击查看", text(row, R.id.msg_tip_bottom));
        List<SessionMessage> stored = SessionRepo.get().getMessageList(peer.sessionId());
        assertEquals(1, stored.size());
        // The sent message is stored once and marked local.
        assertTrue(stored.get(0).getLocal());
    }

    @Test
    public void savingReceivedCallLogsWritesEachCallOnce() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        ActivitySession session = peer.openSession(Peer.launchApp());
        // The peer sends all three calls, with a count of 3 that the row shows.
        peer.send(MessageType.callLog, "{\"count\":3}", new Gson().toJson(calls()));
        View row = messageRow(session);
        assertEquals("3 通话记录", text(row, R.id.tip_info_call_logs));
        assertEquals("点击查看 / 导入", text(row, R.id.msg_tip_bottom));

        ActivitySaveCallLog save = openSave(row);
        RecyclerView list = save.findViewById(R.id.recyclerview);
        // The save screen lists calls in message order, oldest first, unlike the picker.
        assertEquals(Arrays.asList("10086", "张三", "李四"), texts(list, R.id.call_log_name));
        // The save flag is hidden until a call is imported.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.save_flag).getVisibility());
        TextView button = save.findViewById(R.id.btn_state);
        assertEquals("导入到本机(3条)", button.getText().toString());
        AppHost.tap(button);
        AppHost.waitFor(() -> "已全部导入".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.save_flag).getVisibility());
        // One row per call in the order of calls(); the first has no name, so its name column
        // reads "null".
        List<String> written = Arrays.asList("10086 " + T0 + " 30 1 null", "13800000000 " + (T0 + 60000) + " 120 2 张三",
                "13900000000 " + (T0 + 120000) + " 0 3 李四");
        assertEquals(written, callLog.rows());

        // Saved again, from the message as it is stored now: all are imported, nothing is written.
        save.finish();
        ActivitySaveCallLog again = openSave(messageRow(session));
        TextView button2 = again.findViewById(R.id.btn_state);
        assertEquals("已全部导入", button2.getText().toString());
        AppHost.tap(button2);
        assertEquals(written, callLog.rows());
    }

    @Test
    public void savingAMessageThatIsGoneShowsNothingToImport() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // Id 4242 matches no stored message, so the screen has nothing to list or write.
        ActivitySaveCallLog save = AppHost.start(new Intent(AppHost.app(), ActivitySaveCallLog.class).putExtra("messageId", 4242L));
        TextView button = save.findViewById(R.id.btn_state);
        AppHost.waitFor(() -> "已全部导入".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertEquals(0, ((RecyclerView) save.findViewById(R.id.recyclerview)).getChildCount());
        assertEquals(new ArrayList<String>(), callLog.rows());
    }

    @Test
    public void previewListsTheCallsOfTheMessage() {
        ActivitySession session = peer.openSession(Peer.launchApp());
        // Sent directly without the picker, so all three calls are in the message.
        session.vModelSession.sendCallLogs(calls());
        AppHost.tap(messageRow(session).findViewById(R.id.msg_container));

        ActivityCallLogPreview preview = AppHost.follow();
        RecyclerView list = preview.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        // The title carries the number of calls in the message.
        assertEquals("已发送的通话记录(3条)", preview.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("10086", "张三", "李四"), texts(list, R.id.call_log_name));
        assertEquals(Arrays.asList("10086", "13800000000", "13900000000"), texts(list, R.id.call_from));
    }

    // ---- helpers ----

    /** Three calls, oldest first: incoming without a name, outgoing, missed. */
    private static List<CallLogInfo> calls() {
        // The missed call has duration 0, and only the incoming call has no name.
        return Arrays.asList(call("10086", null, T0, 30, CallLog.Calls.INCOMING_TYPE),
                call("13800000000", "张三", T0 + 60000, 120, CallLog.Calls.OUTGOING_TYPE),
                call("13900000000", "李四", T0 + 120000, 0, CallLog.Calls.MISSED_TYPE));
    }

    private static CallLogInfo call(String number, String name, long date, long duration, int type) {
        CallLogInfo call = new CallLogInfo();
        call.setNumber(number);
        call.setName(name);
        call.setDate(date);
        call.setDuration(duration);
        call.setType(type);
        return call;
    }

    /**
     * Maps a call to call log columns; a null name is put as CACHED_NAME unchanged.
     */
    private static ContentValues values(CallLogInfo call) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, call.getNumber());
        values.put(CallLog.Calls.CACHED_NAME, call.getName());
        values.put(CallLog.Calls.DATE, call.getDate());
        values.put(CallLog.Calls.DURATION, call.getDuration());
        values.put(CallLog.Calls.TYPE, call.getType());
        return values;
    }

    /**
     * Same field order as FakeCallLog.rows(), so sent and written calls compare as identical
     * strings.
     */
    private static String line(CallLogInfo call) {
        return call.getNumber() + " " + call.getDate() + " " + call.getDuration() + " " + call.getType() + " " + call.getName();
    }

    /**
     * Waits for exactly three rows, so it only fits the three-call messages used here.
     */
    private static ActivitySaveCallLog openSave(View row) {
        AppHost.tap(row.findViewById(R.id.msg_container));
        ActivitySaveCallLog save = AppHost.follow();
        RecyclerView list = save.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        return save;
    }

    /**
     * Each poll idles the main looper for 50 ms so message rows can render. It keeps the last row
     * that has tip_info_call_logs, and the wait fails if there is none.
     */
    private static View messageRow(ActivitySession session) {
        RecyclerView list = session.findViewById(R.id.session_message_list);
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.tip_info_call_logs) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Reads only rows the RecyclerView has laid out as children.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /**
     * The id must name a TextView inside view, or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The call log provider's calls table. */
    public static class FakeCallLog extends FakeTableProvider {
        /**
         * The columns have no declared types, and the AUTOINCREMENT _id records insertion order.
         */
        public FakeCallLog() {
            super("calls", CallLog.Calls.CONTENT_URI,
                    "CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number, name, date, duration, type)");
        }

        /** "number date duration type name" of every call, in the order written. */
        public List<String> rows() {
            List<String> rows = new ArrayList<>();
            // Ordering by _id returns calls in the order they were written; a null name reads back
            // as null and is concatenated as "null".
            try (Cursor c = db.rawQuery("SELECT number, date, duration, type, name FROM calls ORDER BY _id", null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + " " + c.getLong(1) + " " + c.getLong(2) + " " + c.getInt(3) + " " + c.getString(4));
                }
            }
            return rows;
        }
    }
}
