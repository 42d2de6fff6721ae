/*
 * Robolectric tests for picking and sending contacts from a session, and for importing received
 * contacts as new, merged or already present. Before each test a fresh in-memory FakeContacts is
 * registered under the contacts authority, and add() fills it through the app's ContentResolver.
 * peerContacts() reads what was added with ContactUtil.loadContacts as the peer's JSON and then
 * empties the provider, so any later add() builds this phone's own contacts. The Peer either
 * collects what the app sends in peer.received or sends a contact message that receiveAndOpen
 * follows into ActivityContactImport. Results are checked through FakeContacts.rows() and
 * on-screen texts, and tearDown stops the peer and shuts AppHost down after every test.
 */
package com.quavetia.app.transfer.page.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.Peer;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.LoadState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.contact.input.ActivityContactImport;
import com.quavetia.app.transfer.page.contact.select.ActivityContactSelector;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.utils.ContactUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.os.Looper;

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
 * Issue 5: contacts picked and sent from a session, and received contacts imported as new, merged
 * or already present. The phone's contacts live in {@link FakeContacts}; the other phone is a
 * {@link Peer} whose contacts are read by the app's own ContactUtil before this phone's are put in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ContactTransferTest {

    /**
     * Mimetypes used as the row kinds passed to add(); NAME also picks the name row in the
     * provider's contacts view and in rows().
     */
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String ORG = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;

    /**
     * JUnit builds a new instance for each test, so each test gets its own started peer, stopped
     * again in tearDown.
     */
    private final Peer peer = Peer.start("Huawei", "P40", "peer");
    private FakeContacts contacts;
    private ContentResolver resolver;

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @Before
    public void providers() {
        // Returns the created provider, so tests can call its reset() and rows() directly as well
        // as go through the resolver.
        contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        resolver = AppHost.app().getContentResolver();
    }

    @After
    public void tearDown() {
        peer.stop();
        AppHost.shutDown();
    }

    /**
     * The contacts are added out of order; the expected list 李四, 王五, 张三 follows the pinyin of the
     * surnames (li, wang, zhang).
     */
    @Test
    public void selectorListsByPinyinPicksAndSendsOneContactMessage() {
        add("张三", PHONE, "13800000000");
        add("王五", PHONE, "13700000000");
        add("李四", PHONE, "13900000000");
        grantContacts();
        ActivitySession session = peer.openSession(Peer.launchApp());

        tapTile(session, R.id.input_obj_1_1);
        // The recorded request is kept so its intent can be passed back to the session with the
        // selector's result below.
        ShadowActivity.IntentForResult pick = shadowOf(session).getNextStartedActivityForResult();
        ActivityContactSelector selector = AppHost.follow();
        RecyclerView list = selector.findViewById(R.id.contact_list);
        // The list fills asynchronously, so the test polls until all three rows are bound.
        AppHost.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("李四", "王五", "张三"), names(list));
        TextView sure = selector.findViewById(R.id.btn_select_sure);
        // The label shows selected/total; with nothing selected the button is disabled.
        assertEquals("确定发送(0/3)", sure.getText().toString());
        assertFalse(sure.isEnabled());

        TextView all = selector.findViewById(R.id.btn_select_all);
        AppHost.tap(all);
        assertEquals("确定发送(3/3)", sure.getText().toString());
        assertEquals("取消全选", all.getText().toString());
        // A second tap on select-all clears every selection, bringing the count back to 0/3.
        AppHost.tap(all);
        assertEquals("确定发送(0/3)", sure.getText().toString());
        // Row 2 (张三) is tapped before row 0 (李四), giving 2/3 with row 1 still unchecked.
        AppHost.tap(list.getChildAt(2));
        AppHost.tap(list.getChildAt(0));
        assertEquals("确定发送(2/3)", sure.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.check_view).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.check_view).getVisibility());
        AppHost.tap(sure);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        // Robolectric does not deliver results on its own; this hands the selector's result intent
        // to the session, which then sends the message.
        shadowOf(session).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        AppHost.waitFor(() -> peer.received.size() == 1);
        MessagePack sent = peer.received.get(0);
        assertEquals(MessageType.contact, sent.message.getType());
        // The message body carries only the count, while the contacts themselves travel as a JSON
        // list in the pack's extra.
        assertEquals("{\"count\":2}", sent.message.getSimpleData());
        List<Contact> got = new Gson().fromJson(sent.extra, new TypeToken<List<Contact>>() {
        }.getType());
        // The contacts arrive in list order, not in tap order, since 张三 was tapped first.
        assertEquals(Arrays.asList("李四", "张三"), Arrays.asList(got.get(0).getDisplayName(), got.get(1).getDisplayName()));
        // The expected value relies on the name row, which add() writes first, being data index 0,
        // so index 1 is the phone row.
        assertEquals("13900000000", got.get(0).getRawContacts().get(0).getData().get(1).getValue("data1"));

        View row = messageRow(session);
        assertEquals("2条联系人", text(row, R.id.msg_contact_title));
        assertEquals("已发送，点击查看", text(row, R.id.msg_contact_tip));
        // The sent message is also stored for this session and marked local.
        List<SessionMessage> stored = SessionRepo.get().getMessageList(peer.sessionId());
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getLocal());
        assertEquals("{\"count\":2}", stored.get(0).getSimpleData());
    }

    @Test
    public void importWritesReceivedContactsThatAreNew() {
        // Only these two, with a spaced number, an email and an organization, end up in the
        // received JSON.
        add("张三", PHONE, "138 0000 0000", EMAIL, "zhang@example.com");
        add("李四", PHONE, "13900000000", ORG, "ACME");
        String received = peerContacts();
        // Added after the reset in peerContacts, so 王五 is this phone's only contact and both
        // received contacts count as new.
        add("王五", PHONE, "13700000000");
        ActivityContactImport page = receiveAndOpen(received, 2);

        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("新导入 2", "合并 0", "已存在 0")));
        // The title count comes from the number of received contacts.
        assertEquals("收到联系人(2条)", page.getSupportActionBar().getTitle().toString());
        TextView commit = tab(page, 0).requireView().findViewById(R.id.btn_commit);
        assertEquals("保存到本机 ( 2 / 2 )", commit.getText().toString());
        // rows() orders by contact id, so 王五, written before the import, is listed first, followed
        // by the two imported contacts.
        importAndClose(page, commit);

        // Written with their rows and types (data2 = 2 stays an integer after Gson).
        assertEquals(Arrays.asList("王五 name 王五", "王五 phone_v2 13700000000 2",
                "李四 name 李四", "李四 phone_v2 13900000000 2", "李四 organization ACME 2",
                "张三 name 张三", "张三 phone_v2 138 0000 0000 2", "张三 email_v2 zhang@example.com 2"),
                contacts.rows());
        // Compared again once the progress closes: both are now on the phone.
        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("新导入 0", "合并 0", "已存在 2")));
    }

    @Test
    public void importMergesNewRowsAndShowsSameContactsAsPresent() {
        // The peer's 张三 has a dashed number and an email; the local 张三 added below has only the
        // plain number.
        add("张三", PHONE, "138-0000-0000", EMAIL, "zhang@example.com");
        add("李四", PHONE, "139 0000 0000", EMAIL, "li@example.com");
        String received = peerContacts();
        // The local 李四 differs from the received one only in how the phone number is written, and
        // the email is identical.
        add("李四", PHONE, "+86 13900000000", EMAIL, "li@example.com");
        add("张三", PHONE, "13800000000");
        ActivityContactImport page = receiveAndOpen(received, 2);

        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("新导入 0", "合并 1", "已存在 1")));
        ((ViewPager) page.findViewById(R.id.contact_class_tab)).setCurrentItem(1);
        // Idling lets the pager create the merge tab's fragment before it is looked up.
        AppHost.idle();
        View merge = tab(page, 1).requireView();
        RecyclerView list = merge.findViewById(R.id.contact_import_merge);
        // The merge list binds asynchronously; one row is expected, for 张三.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("张三", text(list.getChildAt(0), R.id.contact_name));
        TextView commit = merge.findViewById(R.id.btn_commit);
        assertEquals("合并到本机 ( 1 / 1 )", commit.getText().toString());
        importAndClose(page, commit);

        // Only the email is added to 张三; 李四's rows match despite the number's format.
        assertEquals(Arrays.asList("李四 name 李四", "李四 phone_v2 +86 13900000000 2", "李四 email_v2 li@example.com 2",
                "张三 name 张三", "张三 phone_v2 13800000000 2", "张三 email_v2 zhang@example.com 2"),
                contacts.rows());
        // After merging, both received contacts compare as already on the phone.
        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("新导入 0", "合并 0", "已存在 2")));
    }

    @Test
    public void refusedPermissionShowsTheImportMessageAndWritesNothing() {
        add("张三", PHONE, "13800000000");
        String received = peerContacts();
        // The session is opened without grantContacts, so the import screen must ask for the
        // contacts permissions itself.
        ActivitySession session = peer.openSession(Peer.launchApp());
        peer.send(MessageType.contact, "{\"count\":1}", received);
        AppHost.tap(messageRow(session).findViewById(R.id.msg_container));
        ActivityContactImport page = AppHost.follow();
        // The import screen asks once the received contacts are read on the io thread.
        AppHost.waitFor(() -> shadowOf(page).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(request.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, given for both requested permissions.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        AppHost.idle();
        DialogFragment tip = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals("需要读写联系人权限", text(tip.requireView(), R.id.error_message));
        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("新导入 0", "合并 0", "已存在 0")));

        // Advances the main looper's clock three seconds; by then the page is expected to be
        // finishing on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.isFinishing());
        // Empty, because peerContacts reset the provider and the refused import wrote nothing.
        assertEquals(Collections.emptyList(), contacts.rows());
    }

    @Test
    public void selectorShowsAFailedLoadInsteadOfLoadingOnAndOn() {
        // Registers a provider under the same authority, replacing the one from @Before, so every
        // query throws.
        Robolectric.setupContentProvider(UnreadableContacts.class, ContactsContract.AUTHORITY);
        grantContacts();
        ActivityContactSelector selector = AppHost.start(new Intent(AppHost.app(), ActivityContactSelector.class));
        // The tip dialog is shown once the failed read reaches the screen; the loading dialog must
        // be gone by then.
        AppHost.waitFor(() -> selector.getSupportFragmentManager().findFragmentByTag("tip") != null);
        AppHost.idle();
        DialogFragment tip = (DialogFragment) selector.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals("读取联系人失败", text(tip.requireView(), R.id.error_message));
        assertNull(selector.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    // ---- the user's steps ----

    private void grantContacts() {
        // Grants on the application shadow, so the screens find the permissions already held and
        // do not ask.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** The peer's contacts as the app reads and sends them; the provider is emptied afterwards. */
    private String peerContacts() {
        // The JSON is built by the app's own loader, so it has the shape the app sends; reset()
        // then clears the tables for this phone's contacts.
        String json = new Gson().toJson(ContactUtil.loadContacts(resolver, null));
        contacts.reset();
        return json;
    }

    /** Receives the contacts from the peer, taps the message and waits for the compare. */
    private ActivityContactImport receiveAndOpen(String received, int count) {
        // Grants the permissions first so the import screen does not stop at a permission request.
        grantContacts();
        ActivitySession session = peer.openSession(Peer.launchApp());
        peer.send(MessageType.contact, "{\"count\":" + count + "}", received);
        View row = messageRow(session);
        assertEquals(count + "条联系人", text(row, R.id.msg_contact_title));
        assertEquals("点击查看 / 导入", text(row, R.id.msg_contact_tip));
        AppHost.tap(row.findViewById(R.id.msg_container));
        ActivityContactImport page = AppHost.follow();
        // Waits both for the compare to finish and for the count texts to render, since the status
        // can change before the tabs show it.
        AppHost.waitFor(() -> page.contactImportVModel.status.getValue() == LoadState.loadSuccess
                && AppHost.visibleTexts(page).stream().anyMatch(t -> t.startsWith("已存在 ")));
        return page;
    }

    /** Commits, waits for the progress to complete, then closes it with Back. */
    private static void importAndClose(ActivityContactImport page, TextView commit) {
        // The progress dialog must be cancelable once complete; Back on its dialog dismisses it.
        AppHost.tap(commit);
        AppHost.waitFor(() -> page.vModelProgress.isComplete());
        DialogFragment progress = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("progress");
        assertTrue(progress.isCancelable());
        progress.requireDialog().onBackPressed();
        // After the dialog closes the screen compares again, so the helper waits until the status
        // is back to loadSuccess.
        AppHost.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("progress") == null
                && page.contactImportVModel.status.getValue() == LoadState.loadSuccess);
        // A short extra idle lets pending main-thread posts update the count texts before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tapTile(ActivitySession session, int tile) {
        // The tile is hidden until the input-object panel is opened.
        AppHost.tap(session.findViewById(R.id.input_object_switch));
        AppHost.tap(session.findViewById(tile));
    }

    private static Fragment tab(ActivityContactImport page, int position) {
        Fragment host = page.getSupportFragmentManager().findFragmentByTag("contact-import");
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment, looked up in the host fragment's child manager.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_class_tab + ":" + position);
    }

    /**
     * Each poll idles the main looper for 50 ms so the list can bind; the last child holding a
     * contact title wins, and the one-element array lets the lambda set the result.
     */
    private static View messageRow(ActivitySession session) {
        RecyclerView list = session.findViewById(R.id.session_message_list);
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.msg_contact_title) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Reads the names in the order the rows are laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.contact_name));
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A contact as a phone's contacts app stores it: a raw contact with its name row and rows. */
    private void add(String name, String... rows) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        // FakeContacts.insert returns the raw contact's URI with its new id, and sets that raw
        // contact's contact_id to the same id.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        List<String> all = new ArrayList<>(Arrays.asList(NAME, name));
        all.addAll(Arrays.asList(rows));
        for (int i = 0; i < all.size(); i += 2) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            data.put(ContactsContract.Data.MIMETYPE, all.get(i));
            data.put("data1", all.get(i + 1));
            // Name rows get no data2, so rows() prints them with three parts.
            if (!NAME.equals(all.get(i))) data.put("data2", 2);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    /** A contacts provider whose storage cannot be read. */
    public static class UnreadableContacts extends FakeContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query fails, for any URI, which is how the selector's load comes to fail.
            throw new IllegalStateException("contacts storage unavailable");
        }
    }

    /**
     * The contacts provider's tables the app reads and writes: raw_contacts, data and the
     * contacts view (one contact per raw contact, named by its name row). Inserts take the
     * columns given; applyBatch is ContentProvider's own (each op an insert, back-references
     * resolved).
     */
    public static class FakeContacts extends ContentProvider {
        /**
         * In-memory database replaced on each reset(); every table and the view live in it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // The schema is built here, so the provider is usable as soon as it is registered.
            reset();
            return true;
        }

        /**
         * SQLiteDatabase.create(null) opens a new in-memory database, so a reset drops all earlier
         * rows and restarts ids at 1.
         */
        public void reset() {
            if (db != null) db.close();
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id, account_type,"
                    + " account_name, sourceid, display_name_source, display_name, display_name_alt,"
                    + " phonetic_name_style, phonetic_name, deleted DEFAULT 0, raw_contact_is_user_profile DEFAULT 0)");
            StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id, mimetype");
            // Appends data1 through data15 as untyped columns.
            for (int i = 1; i <= 15; i++) data.append(", data").append(i);
            db.execSQL(data.append(")").toString());
            // The contacts view has one row per non-deleted raw contact, with _id = contact_id and
            // the name row's data1 as display_name, falling back to the raw contact's
            // display_name.
            db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, COALESCE((SELECT data1 FROM data d"
                    + " WHERE d.raw_contact_id = r._id AND d.mimetype = '" + NAME + "'), r.display_name) AS display_name,"
                    + " NULL AS photo_thumb_uri FROM raw_contacts r WHERE deleted = 0");
        }

        /** "name type data1 [data2]" of every data row (type = mimetype's last part), by contact then row. */
        public List<String> rows() {
            List<String> rows = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT c.display_name, d.mimetype, d.data1, d.data2 FROM data d"
                    + " JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id"
                    + " ORDER BY r.contact_id, d.mimetype = '" + NAME + "' DESC, d._id", null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + " " + c.getString(1).substring(c.getString(1).indexOf('/') + 1) + " "
                            + c.getString(2) + (c.isNull(3) ? "" : " " + c.getString(3)));
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A URI with an id segment, such as raw_contacts/5, replaces the selection with that
            // id.
            if (uri.getPathSegments().size() > 1) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            // The first path segment names the table or view: raw_contacts, data or contacts.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getPathSegments().get(0);
            // account_type is the null-column hack, so a raw contact insert with no values still
            // adds a row; insertOrThrow throws SQLException instead of returning -1.
            long id = db.insertOrThrow(table, "raw_contacts".equals(table) ? "account_type" : null, values);
            // Without a given contact_id, each raw contact becomes its own contact with contact_id
            // equal to its _id, which the contacts view and rows() join on.
            if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
                ContentValues contact = new ContentValues();
                contact.put("contact_id", id);
                db.update(table, contact, "_id = " + id, null);
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Same id handling as query, then the delete runs on the named table.
            if (uri.getPathSegments().size() > 1) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
