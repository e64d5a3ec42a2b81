/*
 * Maps DeviceEntity objects to rows of the device_colloquy SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The two bindValues overloads write an
 * entity's fields into the twelve statement parameters in column order, and readKey and the two
 * readEntity overloads read them back from a cursor, starting at a column offset. After an insert,
 * updateKeyAfterInsert stores the generated _id on the entity. Column order in createTable, the
 * bind indexes, the cursor offsets and the Properties ordinals must stay in step, or values land
 * in the wrong fields.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.DeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is the Long _id; an entity whose row id is null is inserted without a key, and
 * SQLite's AUTOINCREMENT assigns one.
 */
public class U9ColloquyDao extends AbstractDao<DeviceEntity, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "device_colloquy";

    public U9ColloquyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "device_colloquy",
        // so running it on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns declared NOT NULL are the ones bound from primitive getters, so they always
        // receive a value; the TEXT columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"device_colloquy\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primaryKey
                "\"user_name\" TEXT," + // 1: userName
                "\"user_id\" INTEGER NOT NULL ," + // 2: userId
                "\"device_name\" TEXT," + // 3: deviceName
                "\"device_type\" INTEGER NOT NULL ," + // 4: deviceType
                "\"device_id\" TEXT," + // 5: deviceId
                "\"port\" TEXT," + // 6: port
                "\"ip\" TEXT," + // 7: ip
                "\"preview\" TEXT," + // 8: msgPreview
                "\"unread_count\" INTEGER NOT NULL ," + // 9: unreadCount
                "\"modify_time\" INTEGER NOT NULL ," + // 10: modifyTime
                "\"conn_activity\" INTEGER NOT NULL );"); // 11: connActivity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "device_colloquy", which fails when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device_colloquy\"";
        db.execSQL(sql);
    }


    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceEntity entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is stored
        // as NULL rather than keeping the previous entity's bound value.
        stmt.clearBindings();
 
        // Parameter indexes are one-based, so each bind index is the column index plus one; for
        // example _id at column 0 binds at 1, and conn_activity at column 11 binds at 12.
        Long primaryKey = entity.getRowId();
        if (primaryKey != null) {
            stmt.bindLong(1, primaryKey);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        // The user_id column is filled from getTimestamp, and both readEntity overloads return it
        // through the timestamp field, so this pairing must stay matched on both sides.
        stmt.bindLong(3, entity.getTimestamp());
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
        stmt.bindLong(5, entity.getDeviceType());
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(6, deviceId);
        }
 
        // The port column comes from getAddress, ip from getToken and preview from getExtra; the
        // readEntity overloads restore them to the same fields.
        String port = entity.getAddress();
        if (port != null) {
            stmt.bindString(7, port);
        }
 
        String ip = entity.getToken();
        if (ip != null) {
            stmt.bindString(8, ip);
        }
 
        String msgPreview = entity.getExtra();
        if (msgPreview != null) {
            stmt.bindString(9, msgPreview);
        }
        // unread_count is taken from getMode and modify_time from getSessionTime.
        stmt.bindLong(10, entity.getMode());
        stmt.bindLong(11, entity.getSessionTime());
        // The boolean is stored as 1 or 0 and read back as true for any non-zero value.
        stmt.bindLong(12, entity.isConnected() ? 1L: 0L);
    }

    /**
     * This overload performs the same binding for Android's SQLiteStatement, so any change to the
     * mapping has to be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceEntity entity) {
        stmt.clearBindings();
 
        Long primaryKey = entity.getRowId();
        if (primaryKey != null) {
            stmt.bindLong(1, primaryKey);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        stmt.bindLong(3, entity.getTimestamp());
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
        stmt.bindLong(5, entity.getDeviceType());
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(6, deviceId);
        }
 
        String port = entity.getAddress();
        if (port != null) {
            stmt.bindString(7, port);
        }
 
        String ip = entity.getToken();
        if (ip != null) {
            stmt.bindString(8, ip);
        }
 
        String msgPreview = entity.getExtra();
        if (msgPreview != null) {
            stmt.bindString(9, msgPreview);
        }
        stmt.bindLong(10, entity.getMode());
        stmt.bindLong(11, entity.getSessionTime());
        stmt.bindLong(12, entity.isConnected() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this entity's columns start partway through a wider
        // row; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the row at the given column offset. */
    @Override
    public DeviceEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the table's column order. Nullable text columns go through an isNull
        // check, while NOT NULL columns are read directly.
        DeviceEntity entity = new DeviceEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceName
            cursor.getInt(offset + 4), // deviceType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // port
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ip
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msgPreview
            cursor.getInt(offset + 9), // unreadCount
            cursor.getLong(offset + 10), // modifyTime
            cursor.getShort(offset + 11) != 0 // connActivity
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceEntity entity, int offset) {
        // This applies the same column-to-field mapping to an existing entity, refreshing it in
        // place instead of creating a new one.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceType(cursor.getInt(offset + 4));
        entity.setDeviceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMode(cursor.getInt(offset + 9));
        entity.setSessionTime(cursor.getLong(offset + 10));
        entity.setConnected(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceEntity entity, long rowId) {
        // Storing the SQLite row id on the entity lets later updates and deletes find this row by
        // key.
        entity.setRowId(rowId);
        return rowId;
    }

    /** Returns the primary key of the entity, or null for a null entity. */
    @Override
    public Long getKey(DeviceEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DeviceEntity entity) {
        // Unlike getKey, this dereferences the entity, so the caller must pass a non-null one.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity DeviceEntity.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property is built from its column ordinal, Java type, property name, primary-key
         * flag and database column name. Only _id is flagged as the primary key, and query
         * builders use the last argument as the column name, for example "preview" for msgPreview.
         */
        public final static Property PRIMARY_KEY = new Property(0, Long.class, "primaryKey", true, "_id");
        public final static Property USER_NAME = new Property(1, String.class, "userName", false, "user_name");
        public final static Property USER_ID = new Property(2, long.class, "userId", false, "user_id");
        public final static Property DEVICE_NAME = new Property(3, String.class, "deviceName", false, "device_name");
        public final static Property DEVICE_TYPE = new Property(4, int.class, "deviceType", false, "device_type");
        public final static Property DEVICE_ID = new Property(5, String.class, "deviceId", false, "device_id");
        public final static Property PORT = new Property(6, String.class, "port", false, "port");
        public final static Property IP = new Property(7, String.class, "ip", false, "ip");
        public final static Property MSG_PREVIEW = new Property(8, String.class, "msgPreview", false, "preview");

        public final static Property UNREAD_COUNT = new Property(9, int.class, "unreadCount", false, "unread_count");
        public final static Property MODIFY_TIME = new Property(10, long.class, "modifyTime", false, "modify_time");
        public final static Property CONN_ACTIVITY = new Property(11, boolean.class, "connActivity", false, "conn_activity");
    }

}
