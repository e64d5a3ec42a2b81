/*
 * Stores MigrateAlbum records in the eight-column u9_album_info table through greenDAO. The
 * bindValues overloads copy getters into 1-based statement slots, and readEntity reverses that
 * from cursor offsets, so slot k and offset k-1 name the same column. Unlike the two DAOs above,
 * it keeps no session reference and leaves attachEntity to the base class.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Migrate the album list info
 */
public class U9MigrateAlbumInfoMessageDao extends AbstractDao<MigrateAlbum, Long> {

    public static final String TABLENAME = "u9_album_info";

    /**
     * Properties of entity MigrateAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's cursor position; the ordinal plus one is its binding slot.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "u9_album_info_id");
        public final static Property Name = new Property(1, String.class, "name", false, "u9_album_info_name");
        public final static Property TId = new Property(2, String.class, "tId", false, "u9_album_info_trans_id");
        public final static Property Type = new Property(3, int.class, "type", false, "u9_album_info_album_type");
        public final static Property DestName = new Property(4, String.class, "destName", false, "u9_album_info_path");
        public final static Property OptionTime = new Property(5, long.class, "optionTime", false, "u9_album_info_opt_time");
        public final static Property PCId = new Property(6, String.class, "PCId", false, "u9_album_info_pc_did");
        public final static Property PCDeviceId = new Property(7, String.class, "PCDeviceId", false, "u9_album_info_phone_did");
    }

    ;

    /**
     * The session goes only to the base class; no field keeps it, since there is no attachEntity
     * override to use it.
     */
    public U9MigrateAlbumInfoMessageDao(DaoConfig config, DaoSession devSession) {
        super(config, devSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the album type and opt time columns are NOT NULL; they back the primitive type and
        // createTime fields and are read without null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_album_info\" (" +
                "\"u9_album_info_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"u9_album_info_name\" TEXT," + // 1: name
                "\"u9_album_info_trans_id\" TEXT," + // 2: tId
                "\"u9_album_info_album_type\" INTEGER NOT NULL ," + // 3: type
                "\"u9_album_info_path\" TEXT," + // 4: destName
                "\"u9_album_info_opt_time\" INTEGER NOT NULL ," + // 5: optionTime
                "\"u9_album_info_pc_did\" TEXT," + // 6: PC ID
                "\"u9_album_info_phone_did\" TEXT);"); // 7: PC Device ID

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_album_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MigrateAlbum entity) {
        // Clearing bindings leaves skipped null strings as NULL instead of values left from the
        // previous entity.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // entity.getKey() is the entity's own string, stored in the u9_album_info_trans_id column;
        // it is unrelated to this DAO's getKey, which returns the row id.
        String uuid = entity.getKey();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
        stmt.bindLong(4, entity.getType());

        // The cover path goes to slot 5, the u9_album_info_path column, and comes back from
        // offset+4 through setCoverPath.
        String destName = entity.getCoverPath();
        if (destName != null) {
            stmt.bindString(5, destName);
        }
        stmt.bindLong(6, entity.getCreateTime());

        // Album id and album name fill the last two slots, the u9_album_info_pc_did and
        // u9_album_info_phone_did columns.
        String PCDID = entity.getAlbumId();
        if (PCDID != null) {
            stmt.bindString(7, PCDID);
        }

        String PCDeviceID = entity.getAlbumName();
        if (PCDeviceID != null) {
            stmt.bindString(8, PCDeviceID);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload slot for slot; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MigrateAlbum entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String uuid = entity.getKey();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
        stmt.bindLong(4, entity.getType());

        String destName = entity.getCoverPath();
        if (destName != null) {
            stmt.bindString(5, destName);
        }
        stmt.bindLong(6, entity.getCreateTime());

        String PCDID = entity.getAlbumId();
        if (PCDID != null) {
            stmt.bindString(7, PCDID);
        }

        String PCDeviceID = entity.getAlbumName();
        if (PCDeviceID != null) {
            stmt.bindString(8, PCDeviceID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset+0 is the primary key column, given that this table's columns start at offset in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MigrateAlbum readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; with offset 0, for example, the type comes
        // from column 3 and the create time from column 5.
        MigrateAlbum entity = new MigrateAlbum(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tId
                cursor.getInt(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // destName
                cursor.getLong(offset + 5), // optionTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // PCID
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // PCDeviceID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MigrateAlbum entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor path.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setCoverPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setAlbumId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlbumName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MigrateAlbum entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so its key matches the stored row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MigrateAlbum entity) {
        // Returns null for a null entity, and also for an entity that has no row id yet.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MigrateAlbum entity) {
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
