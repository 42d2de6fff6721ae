package com.quavetia.app.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavetia.app.matisse.MimeType;

/**
 * One external MediaStore row; id is the MediaStore _ID, size is in bytes, duration in ms (0 for
 * images).
 */
public class Item {

    public final long id;
    public final String mimeType;
    public final long size;
    public final String displayName;
    public final String albumName;
    public final long duration;

    public Item(long id, String mimeType, long size, String displayName, String albumName, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.displayName = displayName;
        this.albumName = albumName;
        this.duration = duration;
    }

    /**
     * Reads the row the cursor stands on; it must hold the columns _id, mime_type, _size,
     * _display_name, bucket_display_name and duration.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
    }

    /**
     * The same URI ImageData builds: the images or video collection by MIME type, else the files
     * collection, with the id appended.
     */
    public Uri getContentUri() {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (isImage()) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(contentUri, id);
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }
}
