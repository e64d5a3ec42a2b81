/*
 * Persists MigrateAlbumFile records in the u9_album_file_info table through greenDAO. createTable
 * and dropTable manage the eleven-column schema. The two bindValues overloads copy an entity's
 * getters into statement slots in column order, and readEntity rebuilds or refills an entity from
 * a cursor row in that same order. updateKeyAfterInsert writes the generated row id back, and
 * attachEntity passes the session to the entity. Fields are matched to columns purely by position,
 * so binding slots, cursor offsets and Properties ordinals must all agree.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "u9_album_file_info".
 */
public class U9MigrateAlbumFileMessageDao extends AbstractDao<MigrateAlbumFile, Long> {

    public static final String TABLENAME = "u9_album_file_info";

    /**
     * Properties of entity MigrateAlbumFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 give each column's position in a cursor row and, plus one, its binding
         * slot in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "u9_album_file_id");
        public final static Property TId = new Property(1, String.class, "tId", false, "u9_album_file_tid");
        public final static Property PCId = new Property(2, String.class, "PCId", false, "u9_album_file_file_pc_did");
        public final static Property PCDeviceId = new Property(3, String.class, "PCDeviceId", false, "u9_album_file_file_phone_did");
        public final static Property FName = new Property(4, String.class, "fName", false, "u9_album_file_name");
        public final static Property FTransState = new Property(5, int.class, "fTransState", false, "u9_album_file_state");
        public final static Property FSize = new Property(6, long.class, "fSize", false, "u9_album_file_size");
        public final static Property CheckSum = new Property(7, String.class, "checkSum", false, "u9_album_file_check_sum");
        public final static Property CheckVersion = new Property(8, int.class, "checkVersion", false, "u9_album_file_check_version");
        public final static Property SourceType = new Property(9, int.class, "sourceType", false, "u9_album_file_source_type");
        public final static Property OptTime = new Property(10, long.class, "optTime", false, "u9_album_file_opt_time");
    }

    ;

    /**
     * Session captured at construction and handed to entities in attachEntity.
     */
    private DaoSession daoSession;


    public U9MigrateAlbumFileMessageDao(DaoConfig config, DaoSession devSession) {
        super(config, devSession);
        this.daoSession = devSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The five INTEGER NOT NULL columns back primitive entity fields and are read without null
        // checks; the TEXT columns may hold NULL and come back as null strings.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_album_file_info\" (" +
                "\"u9_album_file_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"u9_album_file_tid\" TEXT," + // 1: tId
                "\"u9_album_file_file_pc_did\" TEXT," + // 2: PC ID
                "\"u9_album_file_file_phone_did\" TEXT," + // 3: PC Device ID
                "\"u9_album_file_name\" TEXT," + // 4: FName
                "\"u9_album_file_state\" INTEGER NOT NULL ," + // 5: fTransState
                "\"u9_album_file_size\" INTEGER NOT NULL ," + // 6: FSize
                "\"u9_album_file_check_sum\" TEXT," + // 7: checkSum
                "\"u9_album_file_check_version\" INTEGER NOT NULL ," + // 8: checkVersion
                "\"u9_album_file_source_type\" INTEGER NOT NULL ," + // 9: sourceType
                "\"u9_album_file_opt_time\" INTEGER NOT NULL );"); // 10: optTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_album_file_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MigrateAlbumFile entity) {
        // Clearing bindings makes every skipped null-string slot bind as NULL rather than reusing
        // a value left from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Values go by slot, not by getter name: the file id fills slot 2, the u9_album_file_tid
        // column, and readEntity reads it back from offset+1 into setFileId.
        String fileID = entity.getFileId();
        if (fileID != null) {
            stmt.bindString(2, fileID);
        }

        String PCDID = entity.getAlbumId();
        if (PCDID != null) {
            stmt.bindString(3, PCDID);
        }

        String PCDeviceID = entity.getAlbumName();
        if (PCDeviceID != null) {
            stmt.bindString(4, PCDeviceID);
        }

        String name = entity.getFilePath();
        if (name != null) {
            stmt.bindString(5, name);
        }
        // int getters are widened to long for bindLong; for example a status of 3 is stored as the
        // integer 3 in u9_album_file_state and read back with getInt at offset+5.
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getSize());

        String checkSums = entity.getFileType();
        if (checkSums != null) {
            stmt.bindString(8, checkSums);
        }
        // Retry count, progress and create time fill slots 9, 10 and 11, that is the
        // check_version, source_type and opt_time columns; readEntity takes them from offsets 8, 9
        // and 10.
        stmt.bindLong(9, entity.getRetryCount());
        stmt.bindLong(10, entity.getProgress());
        stmt.bindLong(11, entity.getCreateTime());
    }

    /**
     * Same slot order as the DatabaseStatement overload; a change to one overload must be copied
     * to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MigrateAlbumFile entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileID = entity.getFileId();
        if (fileID != null) {
            stmt.bindString(2, fileID);
        }

        String PCDID = entity.getAlbumId();
        if (PCDID != null) {
            stmt.bindString(3, PCDID);
        }

        String PCDeviceID = entity.getAlbumName();
        if (PCDeviceID != null) {
            stmt.bindString(4, PCDeviceID);
        }

        String name = entity.getFilePath();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getSize());

        String checkSums = entity.getFileType();
        if (checkSums != null) {
            stmt.bindString(8, checkSums);
        }
        stmt.bindLong(9, entity.getRetryCount());
        stmt.bindLong(10, entity.getProgress());
        stmt.bindLong(11, entity.getCreateTime());
    }

    @Override
    protected final void attachEntity(MigrateAlbumFile entity) {
        super.attachEntity(entity);
        // Gives the entity the session from the constructor once the base class has attached it.
        entity.setSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so offset+0 is the id column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MigrateAlbumFile readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: a NULL id column yields a null row id, while the int and
        // long columns are read directly because the schema forbids NULL there.
        MigrateAlbumFile entity = new MigrateAlbumFile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // PCId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PCDeviceId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fName
                cursor.getInt(offset + 5), // fTransState
                cursor.getLong(offset + 6), // FSize
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // checkSum
                cursor.getInt(offset + 8), // checkVersion
                cursor.getInt(offset + 9), // sourceType
                cursor.getLong(offset + 10) // optTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MigrateAlbumFile entity, int offset) {
        // Refills an existing entity using the same offsets as the constructor path, for example
        // offset+5 into setStatus and offset+6 into setSize.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbumId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlbumName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setFileType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRetryCount(cursor.getInt(offset + 8));
        entity.setProgress(cursor.getInt(offset + 9));
        entity.setCreateTime(cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(MigrateAlbumFile entity, long rowId) {
        // Stores the row id SQLite generated on the entity and returns it as the key.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MigrateAlbumFile entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MigrateAlbumFile entity) {
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
