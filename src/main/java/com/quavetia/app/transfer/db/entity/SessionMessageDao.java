/*
 * Maps SessionMessage objects to rows of the SESSION_MESSAGE table for greenDAO's AbstractDao. A
 * single column order, indices 0 to 7, ties the parts together: Properties and createTable define
 * it, both bindValues methods write it as statement indices 1 to 8, and readEntity reads it at
 * cursor offsets offset+0 to offset+7. Message type and state are stored as their enum names
 * through the two converters. The autoincrement _id is written back onto the entity after insert.
 */
package com.quavetia.app.transfer.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SESSION_MESSAGE".
 */
public class SessionMessageDao extends AbstractDao<SessionMessage, Long> {

    /**
     * createTable and dropTable spell the quoted table name out instead of using this constant, so
     * a rename must change all three.
     */
    public static final String TABLENAME = "SESSION_MESSAGE";

    /**
     * Both converters store an enum by its constant name, and read it back with valueOf, which
     * throws IllegalArgumentException on a stored name that no constant matches.
     */
    private final MessageType.TypeConverter typeConverter = new MessageType.TypeConverter();
    private final MessageState.StateConverter stateConverter = new MessageState.StateConverter();

    /**
     * Properties of entity SessionMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset that readEntity reads and one less than the index
         * bindValues binds. For example, Type is ordinal 4, read at offset+4 and bound at index 5.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property TimeFirstSend = new Property(2, long.class, "timeFirstSend", false, "TIME_FIRST_SEND");
        public final static Property TimeReceived = new Property(3, long.class, "timeReceived", false, "TIME_RECEIVED");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        public final static Property Local = new Property(6, boolean.class, "local", false, "LOCAL");
        public final static Property SimpleData = new Property(7, String.class, "simpleData", false, "SIMPLE_DATA");
    }


    public SessionMessageDao(DaoConfig config) {
        super(config);
    }

    public SessionMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of failing
        // with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Object fields map to nullable TEXT or INTEGER columns, while the primitive long and
        // boolean fields map to NOT NULL INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nonSenseId
                "\"SESSION_ID\" TEXT," + // 1: sessionId
                "\"TIME_FIRST_SEND\" INTEGER NOT NULL ," + // 2: timeFirstSend
                "\"TIME_RECEIVED\" INTEGER NOT NULL ," + // 3: timeReceived
                "\"TYPE\" TEXT," + // 4: type
                "\"STATE\" TEXT," + // 5: state
                "\"LOCAL\" INTEGER NOT NULL ," + // 6: local
                "\"SIMPLE_DATA\" TEXT);"); // 7: simpleData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SessionMessage entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing, entity A with sessionId "x" followed by entity B with a null sessionId would
        // write "x" for B.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            // Leaving _id unbound sends NULL, so SQLite assigns the next autoincrement key.
            stmt.bindLong(1, nonSenseId);
        }

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
        stmt.bindLong(3, entity.getTimeFirstSend());
        stmt.bindLong(4, entity.getTimeReceived());

        MessageType type = entity.getType();
        if (type != null) {
            // Stores the constant name, so MessageType.image becomes the text "image".
            stmt.bindString(5, typeConverter.convertToDatabaseValue(type));
        }

        MessageState state = entity.getState();
        if (state != null) {
            stmt.bindString(6, stateConverter.convertToDatabaseValue(state));
        }
        // The boolean is stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(7, entity.getLocal() ? 1L: 0L);

        String simpleData = entity.getSimpleData();
        if (simpleData != null) {
            stmt.bindString(8, simpleData);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SessionMessage entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement, so both must stay
        // in the same index order.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
        stmt.bindLong(3, entity.getTimeFirstSend());
        stmt.bindLong(4, entity.getTimeReceived());

        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindString(5, typeConverter.convertToDatabaseValue(type));
        }

        MessageState state = entity.getState();
        if (state != null) {
            stmt.bindString(6, stateConverter.convertToDatabaseValue(state));
        }
        stmt.bindLong(7, entity.getLocal() ? 1L: 0L);

        String simpleData = entity.getSimpleData();
        if (simpleData != null) {
            stmt.bindString(8, simpleData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column after offset, so offset lets these columns sit after other
        // columns in a wider query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SessionMessage readEntity(Cursor cursor, int offset) {
        SessionMessage entity = new SessionMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SessionMessage entity, int offset) {
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeFirstSend(cursor.getLong(offset + 2));
        entity.setTimeReceived(cursor.getLong(offset + 3));
        // A NULL column gives a null type, and text that matches no constant makes the converter
        // throw.
        entity.setType(cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setState(cursor.isNull(offset + 5) ? null : stateConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        // Any nonzero stored value reads back as true.
        entity.setLocal(cursor.getShort(offset + 6) != 0);
        entity.setSimpleData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    @Override
    public final Long updateKeyAfterInsert(SessionMessage entity, long rowId) {
        // Puts the generated row id on the entity so that later updates and deletes can find its
        // row.
        entity.setNonSenseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SessionMessage entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SessionMessage entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows in place through bindValues.
        return true;
    }

}
