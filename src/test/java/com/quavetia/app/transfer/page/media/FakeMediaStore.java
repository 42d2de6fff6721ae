package com.quavetia.app.transfer.page.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's MediaStore, which Robolectric does not serve: one files table behind the "media"
 * authority's external collections (content://media/external/{file, images/media, video/media},
 * each with an optional /id) and one file of bytes per row. The images and video collections see
 * only their media_type; projections, selections and orders go to SQLite as MediaStore's do.
 * Streams go through openFile, so a resolver needs --add-opens java.base/java.io on JDK 17.
 */
public class FakeMediaStore extends ContentProvider {

    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private SQLiteDatabase db;
    private File dir;

    /** Registers a fresh, empty store for the "media" authority of this test's sandbox. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " mime_type TEXT, _size INTEGER, _display_name TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " relative_path TEXT, is_pending INTEGER DEFAULT 0, date_expires INTEGER)");
        try {
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** An item of the phone's own, as the camera stores it: its row and its bytes; returns its id. */
    public long put(String name, String mimeType, String album, long durationMs, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mimeType);
        values.put("_size", bytes.length);
        values.put("bucket_id", String.valueOf(album.hashCode()));
        values.put("bucket_display_name", album);
        values.put("duration", durationMs);
        values.put("date_added", System.currentTimeMillis() / 1000);
        long id = ContentUris.parseId(insert(MediaStore.Files.getContentUri("external"), values));
        try (OutputStream out = new FileOutputStream(new File(dir, String.valueOf(id)))) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** The bytes of the item at uri, read through the resolver; null when it has none. */
    public static byte[] read(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query("files", projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Into a collection; the file collection takes the media type from the MIME type. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String collection = uri.getPathSegments().get(1);
        String mime = String.valueOf(values.getAsString("mime_type"));
        row.put("media_type", "images".equals(collection) || "file".equals(collection) && mime.startsWith("image/") ? IMAGE
                : "video".equals(collection) || "file".equals(collection) && mime.startsWith("video/") ? VIDEO : 0);
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /** The item's file; reading one that has no row, or no bytes, is FileNotFoundException. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_id"}, null, null, null)) {
            if (!uri.getLastPathSegment().matches("\\d+") || row.getCount() == 0) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    /** The collection's and the id's conditions and the caller's selection; fills args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1");
        if ("images".equals(segments.get(1))) {
            where.append(" AND media_type=").append(IMAGE);
        } else if ("video".equals(segments.get(1))) {
            where.append(" AND media_type=").append(VIDEO);
        }
        if (uri.getLastPathSegment().matches("\\d+")) {
            where.append(" AND _id=?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }
}
