/*
 * Maps Session objects to and from the SESSION table for greenDAO. Properties lists the thirteen
 * columns by ordinal, bindValues writes an entity into an insert or update statement, readEntity
 * fills one from a cursor row, and createTable and dropTable manage the schema. Each property's
 * ordinal is its cursor offset and one less than its bind index, and all of these must stay in
 * step with the column order in createTable. The _id key lives in nonSenseId and is assigned by
 * SQLite on insert.
 */
package com.quavetia.app.transfer.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * This constructor takes no DaoSession; DaoSession uses the two-argument one, which ties the
     * DAO to that session's identity scope.
     */
    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Example: RemotePort has ordinal 7, so readEntity reads it at offset + 7 and bindValues
         * binds it at index 8. The true flag marks NonSenseId as the primary key column _id.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property RemoteName = new Property(2, String.class, "remoteName", false, "REMOTE_NAME");
        public final static Property RemoteDeviceBrand = new Property(3, String.class, "remoteDeviceBrand", false, "REMOTE_DEVICE_BRAND");
        public final static Property RemoteDeviceName = new Property(4, String.class, "remoteDeviceName", false, "REMOTE_DEVICE_NAME");
        public final static Property RemoteDeviceModel = new Property(5, String.class, "remoteDeviceModel", false, "REMOTE_DEVICE_MODEL");
        public final static Property RemoteIpLast = new Property(6, String.class, "remoteIpLast", false, "REMOTE_IP_LAST");
        public final static Property RemotePort = new Property(7, int.class, "remotePort", false, "REMOTE_PORT");
        public final static Property RemoteCode = new Property(8, String.class, "remoteCode", false, "REMOTE_CODE");
        public final static Property LocalCode = new Property(9, String.class, "localCode", false, "LOCAL_CODE");
        public final static Property LocalIpLast = new Property(10, String.class, "localIpLast", false, "LOCAL_IP_LAST");
        public final static Property CreateTime = new Property(11, long.class, "createTime", false, "CREATE_TIME");
        public final static Property LastAccessTime = new Property(12, long.class, "lastAccessTime", false, "LAST_ACCESS_TIME");
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Session entity) {
        // The statement is reused, so clearing comes first: a nullable field that is null is
        // skipped and must not keep the previous entity's value, which leaves the column NULL.
        stmt.clearBindings();

        // Index 1 is _id; leaving it unbound when nonSenseId is null lets the AUTOINCREMENT key
        // pick a new row id on insert.
        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }

        String remoteName = entity.getRemoteName();
        if (remoteName != null) {
            stmt.bindString(3, remoteName);
        }

        String remoteDeviceBrand = entity.getRemoteDeviceBrand();
        if (remoteDeviceBrand != null) {
            stmt.bindString(4, remoteDeviceBrand);
        }

        String remoteDeviceName = entity.getRemoteDeviceName();
        if (remoteDeviceName != null) {
            stmt.bindString(5, remoteDeviceName);
        }

        String remoteDeviceModel = entity.getRemoteDeviceModel();
        if (remoteDeviceModel != null) {
            stmt.bindString(6, remoteDeviceModel);
        }
        // These columns are NOT NULL in the table, so they are bound without a null check and the
        // entity must carry values for them.
        stmt.bindString(7, entity.getRemoteIpLast());
        stmt.bindLong(8, entity.getRemotePort());
        stmt.bindString(9, entity.getRemoteCode());
        stmt.bindString(10, entity.getLocalCode());
        stmt.bindString(11, entity.getLocalIpLast());
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getLastAccessTime());
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Session entity) {
        // Same bindings as the SQLiteStatement overload, against greenDAO's database-neutral
        // statement type; a column change has to be made in both.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }

        String remoteName = entity.getRemoteName();
        if (remoteName != null) {
            stmt.bindString(3, remoteName);
        }

        String remoteDeviceBrand = entity.getRemoteDeviceBrand();
        if (remoteDeviceBrand != null) {
            stmt.bindString(4, remoteDeviceBrand);
        }

        String remoteDeviceName = entity.getRemoteDeviceName();
        if (remoteDeviceName != null) {
            stmt.bindString(5, remoteDeviceName);
        }

        String remoteDeviceModel = entity.getRemoteDeviceModel();
        if (remoteDeviceModel != null) {
            stmt.bindString(6, remoteDeviceModel);
        }
        stmt.bindString(7, entity.getRemoteIpLast());
        stmt.bindLong(8, entity.getRemotePort());
        stmt.bindString(9, entity.getRemoteCode());
        stmt.bindString(10, entity.getLocalCode());
        stmt.bindString(11, entity.getLocalIpLast());
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getLastAccessTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset; the isNull check returns null
        // for a NULL _id instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        Session entity = new Session();
        // Offset is where this entity's columns start in the row, so the same reader works when
        // other columns come before them.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteDeviceBrand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemoteDeviceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemoteDeviceModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read without null checks, matching the NOT NULL columns; REMOTE_PORT is read as an int.
        entity.setRemoteIpLast(cursor.getString(offset + 6));
        entity.setRemotePort(cursor.getInt(offset + 7));
        entity.setRemoteCode(cursor.getString(offset + 8));
        entity.setLocalCode(cursor.getString(offset + 9));
        entity.setLocalIpLast(cursor.getString(offset + 10));
        entity.setCreateTime(cursor.getLong(offset + 11));
        entity.setLastAccessTime(cursor.getLong(offset + 12));
    }

    @Override
    public final Long updateKeyAfterInsert(Session entity, long rowId) {
        entity.setNonSenseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Session entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Session entity) {
        // A null nonSenseId is what marks an entity as not yet inserted.
        return entity.getNonSenseId() != null;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this runs CREATE TABLE IF NOT EXISTS "SESSION" (...), which does
        // nothing if the table exists; with false a second call fails. SESSION_ID is UNIQUE, so
        // SQLite rejects a second row with the same session id.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SESSION_ID\" TEXT UNIQUE ," +
                "\"REMOTE_NAME\" TEXT," +
                "\"REMOTE_DEVICE_BRAND\" TEXT," +
                "\"REMOTE_DEVICE_NAME\" TEXT," +
                "\"REMOTE_DEVICE_MODEL\" TEXT," +
                "\"REMOTE_IP_LAST\" TEXT NOT NULL ," +
                "\"REMOTE_PORT\" INTEGER NOT NULL ," +
                "\"REMOTE_CODE\" TEXT NOT NULL ," +
                "\"LOCAL_CODE\" TEXT NOT NULL ," +
                "\"LOCAL_IP_LAST\" TEXT NOT NULL ," +
                "\"CREATE_TIME\" INTEGER NOT NULL ," +
                "\"LAST_ACCESS_TIME\" INTEGER NOT NULL );");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

}
