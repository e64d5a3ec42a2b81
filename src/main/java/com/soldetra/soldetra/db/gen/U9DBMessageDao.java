/*
 * Maps TransferTask objects to rows of the SQLite "message" table for greenDAO. The Properties
 * ordinals fix each column's position, createTable and dropTable manage the schema, bindValues
 * writes an entity's fields into an insert or update statement, and readKey and the two readEntity
 * methods turn a cursor row back into an entity. All of these share one column order: the bind
 * index is the property ordinal plus one, and the cursor offset is the ordinal itself. Many
 * columns are filled from accessors whose names differ from the column; for example user_id is
 * written from getTimestamp and read back through setTimestamp. After an insert,
 * updateKeyAfterInsert copies the generated row id into the entity, and getKey and hasKey then
 * report that id.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.transfer.TransferTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "message".
*/
public class U9DBMessageDao extends AbstractDao<TransferTask, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of reading this constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "message";

    /**
     * Properties of entity TransferTask.<br/>
     * Properties point to a Java field in the entity, and to a database column.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used by readEntity and is one less than the bind
         * index used in bindValues. The key is a boxed Long so that an entity not yet inserted can
         * carry null, while the primitive types correspond to the NOT NULL columns in createTable.
         */
        public final static Property primaryKey = new Property(0, Long.class, "primaryKey", true, "_id");
        public final static Property deviceId = new Property(1, String.class, "deviceId", false, "device_id");
        /**
         * The user_id column is filled from TransferTask.getTimestamp and restored through
         * setTimestamp.
         */
        public final static Property userId = new Property(2, long.class, "userId", false, "user_id");
        public final static Property msgId = new Property(3, String.class, "msgId", false, "msg_id");
        public final static Property fileId = new Property(4, String.class, "fileId", false, "file_id");
        /**
         * The data_time column is written from getStartTime and read back with setStartTime.
         */
        public final static Property dataTime = new Property(5, long.class, "dataTime", false, "data_time");
        public final static Property title = new Property(6, String.class, "title", false, "title");
        public final static Property send = new Property(7, int.class, "send", false, "send");
        public final static Property status = new Property(8, int.class, "status", false, "status");
        public final static Property fileType = new Property(9, int.class, "fileType", false, "file_type");
        public final static Property totalLength = new Property(10, long.class, "totalLength", false, "total_length");
        public final static Property process = new Property(11, int.class, "process", false, "process");
        /**
         * Booleans are stored as INTEGER 0 or 1, and offline_msg takes its value from isHidden and
         * returns it through setHidden.
         */
        public final static Property offlineMsg = new Property(12, boolean.class, "offlineMsg", false, "offline_msg");
        public final static Property savedName = new Property(13, String.class, "savedName", false, "saved_name");
        public final static Property savedPath = new Property(14, String.class, "savedPath", false, "saved_path");
        public final static Property files = new Property(15, String.class, "files", false, "files");
        public final static Property imageWidth = new Property(16, int.class, "imageWidth", false, "image_width");
        public final static Property imageHeight = new Property(17, int.class, "imageHeight", false, "image_height");
        public final static Property reported = new Property(18, boolean.class, "reported", false, "reported");
        /**
         * The lastTransmitLength and transmitCount columns keep camel-case names in SQL and carry
         * getPriority and getRetries.
         */
        public final static Property lastTransmitLength = new Property(19, int.class, "lastTransmitLength", false, "lastTransmitLength");
        public final static Property transmitCount = new Property(20, int.class, "transmitCount", false, "transmitCount");
        public final static Property checksum = new Property(21, String.class, "checksum", false, "check_sum");
        public final static Property csVersion = new Property(22, int.class, "csVersion", false, "cs_version");
        /**
         * The merge_message, intranet and upload_succ columns hold isDeleted, isCancelled and
         * isFinished, in that order.
         */
        public final static Property complexMerge = new Property(23, boolean.class, "complexMerge", false, "merge_message");
        public final static Property isIntranet = new Property(24, boolean.class, "isIntranet", false, "intranet");
        public final static Property uploadSuccess = new Property(25, boolean.class, "uploadSuccess", false, "upload_succ");
    };


    /**
     * Hands the config and session to AbstractDao; unlike the label DAOs, this DAO keeps no
     * session field and attaches nothing to its entities.
     */
    public U9DBMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left as it is; when it is false, SQLite
        // rejects the CREATE if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // String properties become nullable TEXT columns and every primitive, booleans included,
        // becomes INTEGER NOT NULL. Because _id uses AUTOINCREMENT, a row inserted with a NULL key
        // receives a new id that is not reused from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"message\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primaryKey
                "\"device_id\" TEXT," + // 1: deviceId
                "\"user_id\" INTEGER NOT NULL ," + // 2: userId
                "\"msg_id\" TEXT," + // 3: msgId
                "\"file_id\" TEXT," + // 4: fileId
                "\"data_time\" INTEGER NOT NULL ," + // 5: dataTime
                "\"title\" TEXT," + // 6: title
                "\"send\" INTEGER NOT NULL ," + // 7: send
                "\"status\" INTEGER NOT NULL ," + // 8: status
                "\"file_type\" INTEGER NOT NULL ," + // 9: fileType
                "\"total_length\" INTEGER NOT NULL ," + // 10: totalLength
                "\"process\" INTEGER NOT NULL ," + // 11: process
                "\"offline_msg\" INTEGER NOT NULL ," + // 12: offlineMsg
                "\"saved_name\" TEXT," + // 13: savedName
                "\"saved_path\" TEXT," + // 14: savedPath
                "\"files\" TEXT," + // 15: files
                "\"image_width\" INTEGER NOT NULL ," + // 16: imageWidth
                "\"image_height\" INTEGER NOT NULL ," + // 17: imageHeight
                "\"reported\" INTEGER NOT NULL ," + // 18: reported
                "\"lastTransmitLength\" INTEGER NOT NULL ," + // 19: lastTransmitLength
                "\"transmitCount\" INTEGER NOT NULL ," + // 20: transmitCount
                "\"check_sum\" TEXT," + // 21: checksum
                "\"cs_version\" INTEGER NOT NULL ," + // 22: csVersion
                "\"merge_message\" INTEGER NOT NULL ," + // 23: complexMerge
                "\"intranet\" INTEGER NOT NULL ," + // 24: isIntranet
                "\"upload_succ\" INTEGER NOT NULL );"); // 25: uploadSuccess
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TransferTask entity) {
        // A statement can be reused for many entities. Clearing it first resets every parameter to
        // NULL, so a null string or key that is skipped below is stored as NULL rather than
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        Long primaryKey = entity.getRowId();
        // A null key is left unbound, so _id receives NULL and SQLite generates the id that
        // updateKeyAfterInsert later copies back into the entity.
        if (primaryKey != null) {
            stmt.bindLong(1, primaryKey);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        // Primitive values are bound unconditionally to match the NOT NULL columns.
        stmt.bindLong(3, entity.getTimestamp());
 
        String msgId = entity.getRemotePath();
        if (msgId != null) {
            stmt.bindString(4, msgId);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
        stmt.bindLong(6, entity.getStartTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        stmt.bindLong(8, entity.getCategory());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getMediaType());
        stmt.bindLong(11, entity.getSize());
        stmt.bindLong(12, entity.getProgress());
        // true binds 1L and false binds 0L; readEntity turns any nonzero value back into true.
        stmt.bindLong(13, entity.isHidden() ? 1L: 0L);
 
        String savedName = entity.getLocalName();
        if (savedName != null) {
            stmt.bindString(14, savedName);
        }
 
        String savedPath = entity.getThumbnail();
        if (savedPath != null) {
            stmt.bindString(15, savedPath);
        }
 
        String files = entity.getLocalUrl();
        if (files != null) {
            stmt.bindString(16, files);
        }
        stmt.bindLong(17, entity.getImageWidth());
        stmt.bindLong(18, entity.getImageHeight());
        // isPinned goes to the reported column at index 19, and getPriority and getRetries fill
        // indices 20 and 21.
        stmt.bindLong(19, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(20, entity.getPriority());
        stmt.bindLong(21, entity.getRetries());
 
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(22, checksum);
        }
        stmt.bindLong(23, entity.getErrorCode());
        // Indices 24 to 26 are the last three columns, so the statement takes 26 parameters, one
        // per property.
        stmt.bindLong(24, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(25, entity.isCancelled() ? 1L: 0L);
        stmt.bindLong(26, entity.isFinished() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, written for the raw Android
     * SQLiteStatement; a change to one overload has to be mirrored in the other or the two paths
     * will write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransferTask entity) {
        stmt.clearBindings();
 
        Long primaryKey = entity.getRowId();
        if (primaryKey != null) {
            stmt.bindLong(1, primaryKey);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        stmt.bindLong(3, entity.getTimestamp());
 
        String msgId = entity.getRemotePath();
        if (msgId != null) {
            stmt.bindString(4, msgId);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
        stmt.bindLong(6, entity.getStartTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        stmt.bindLong(8, entity.getCategory());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getMediaType());
        stmt.bindLong(11, entity.getSize());
        stmt.bindLong(12, entity.getProgress());
        stmt.bindLong(13, entity.isHidden() ? 1L: 0L);
 
        String savedName = entity.getLocalName();
        if (savedName != null) {
            stmt.bindString(14, savedName);
        }
 
        String savedPath = entity.getThumbnail();
        if (savedPath != null) {
            stmt.bindString(15, savedPath);
        }
 
        String files = entity.getLocalUrl();
        if (files != null) {
            stmt.bindString(16, files);
        }
        stmt.bindLong(17, entity.getImageWidth());
        stmt.bindLong(18, entity.getImageHeight());
        stmt.bindLong(19, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(20, entity.getPriority());
        stmt.bindLong(21, entity.getRetries());
 
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(22, checksum);
        }
        stmt.bindLong(23, entity.getErrorCode());
        stmt.bindLong(24, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(25, entity.isCancelled() ? 1L: 0L);
        stmt.bindLong(26, entity.isFinished() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this table's first column in the cursor, and every read adds
        // the property ordinal to it. The key sits at ordinal 0, and a NULL there yields a null
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransferTask readEntity(Cursor cursor, int offset) {
        // Arguments must follow the ordinal order exactly. Nullable columns are checked with
        // isNull so that a NULL comes back as null, while NOT NULL columns are read directly. For
        // example, with offset 0, a value of 1 at column 12 gives true for offlineMsg.
        TransferTask entity = new TransferTask(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileId
            cursor.getLong(offset + 5), // dataTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.getInt(offset + 7), // send
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // fileType
            cursor.getLong(offset + 10), // totalLength
            cursor.getInt(offset + 11), // process
            cursor.getShort(offset + 12) != 0, // offlineMsg
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // savedName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // savedPath
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // files
            cursor.getInt(offset + 16), // imageWidth
            cursor.getInt(offset + 17), // imageHeight
            cursor.getShort(offset + 18) != 0, // reported
            cursor.getInt(offset + 19), // lastTransmitLength
            cursor.getInt(offset + 20), // transmitCount
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // checksum
            cursor.getInt(offset + 22), // csVersion
            cursor.getShort(offset + 23) != 0, // complexMerge
            cursor.getShort(offset + 24) != 0, // isIntranet
            cursor.getShort(offset + 25) != 0 // uploadSuccess
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransferTask entity, int offset) {
        // Refreshes an existing instance using the same offsets as the constructor path, through
        // setters named after the entity's fields, not the columns; for example, offset 2
        // (user_id) goes to setTimestamp.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setRemotePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setMediaType(cursor.getInt(offset + 9));
        entity.setSize(cursor.getLong(offset + 10));
        entity.setProgress(cursor.getInt(offset + 11));
        entity.setHidden(cursor.getShort(offset + 12) != 0);
        entity.setLocalName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThumbnail(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocalUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setImageWidth(cursor.getInt(offset + 16));
        entity.setImageHeight(cursor.getInt(offset + 17));
        entity.setPinned(cursor.getShort(offset + 18) != 0);
        entity.setPriority(cursor.getInt(offset + 19));
        entity.setRetries(cursor.getInt(offset + 20));
        entity.setChecksum(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setErrorCode(cursor.getInt(offset + 22));
        entity.setDeleted(cursor.getShort(offset + 23) != 0);
        entity.setCancelled(cursor.getShort(offset + 24) != 0);
        entity.setFinished(cursor.getShort(offset + 25) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TransferTask entity, long rowId) {
        // rowId is the value SQLite generated for _id; storing it makes hasKey return true for
        // later updates and deletes of this entity.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransferTask entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TransferTask entity) {
        // Unlike getKey, this method dereferences the entity without checking it, so the caller
        // must pass a non-null entity. Only a null row id counts as having no key.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows loaded rows to be written back into existing objects through the
        // setter-based readEntity overload.
        return true;
    }
    
}
