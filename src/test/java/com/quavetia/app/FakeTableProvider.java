/*
 * Backs a ContentProvider with one table in a fresh in-memory SQLite database, whose name, content
 * URI and CREATE statement each subclass supplies. onCreate builds the table; query, insert,
 * update and delete then ignore the passed URI and run against that one table.
 */
package com.quavetia.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A phone's provider faked over one in-memory SQLite table, answering exactly the columns asked
 * for; applyBatch is ContentProvider's own (each op an insert).
 */
public abstract class FakeTableProvider extends ContentProvider {
    protected SQLiteDatabase db;
    private final String table;
    private final Uri contentUri;
    private final String create;

    protected FakeTableProvider(String table, Uri contentUri, String create) {
        this.table = table;
        this.contentUri = contentUri;
        this.create = create;
    }

    @Override
    public boolean onCreate() {
        // db stays null until onCreate runs, so every other method needs onCreate called first.
        db = SQLiteDatabase.create(null);
        db.execSQL(create);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises on a failed insert instead of returning -1; a new row id of 7 gives
        // contentUri/7.
        return ContentUris.withAppendedId(contentUri, db.insertOrThrow(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table, values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
