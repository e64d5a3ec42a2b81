/*
 * Maps MigrateAlbumJoinFile entities to rows of u9_album_join_file for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's fields into an insert or update
 * statement, and the two readEntity methods build or refill an entity from a cursor row. Every
 * column is nullable, so each value is bound only when non-null and read back as null from a NULL
 * cell. The row id is the key: an entity without one is inserted and receives its new id through
 * updateKeyAfterInsert. The entity's albumKey holds the PC id column and albumPath holds the
 * record id column.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumJoinFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "u9_album_join_file": links a migrated album (u9_album_info) to one of its files
 * (u9_album_file_info), within one migration (PC id and record id).
 */
public class U9MigrateAlbumJoinFileMessageDao extends AbstractDao<MigrateAlbumJoinFile, Long> {

    public static final String TABLENAME = "u9_album_join_file";

    /**
     * Properties of entity MigrateAlbumJoinFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must follow the column order in createTable. readEntity reads ordinal n at
         * offset + n, and bindValues binds it at index n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "rowId", true, "u9_album_join_file_id");
        /**
         * The album and file ids are plain INTEGER columns; createTable declares no foreign key,
         * so nothing checks that the rows they name exist.
         */
        public final static Property AlbumId = new Property(1, Long.class, "albumId", false, "u9_album_join_file_album_id");
        public final static Property FileId = new Property(2, Long.class, "fileId", false, "u9_album_join_file_file_id");
        /**
         * The third argument is the entity property, so PCId reads and writes albumKey, and
         * RecordId below uses albumPath, although the columns hold the PC id and the record id.
         */
        public final static Property PCId = new Property(3, String.class, "albumKey", false, "u9_album_join_file_pc_did");
        public final static Property RecordId = new Property(4, String.class, "albumPath", false, "u9_album_join_file_record_id");
    }

    /**
     * Kept so attachEntity can hand the session to each entity this DAO tracks.
     */
    private DaoSession daoSession;

    public U9MigrateAlbumJoinFileMessageDao(DaoConfig config, DaoSession devSession) {
        super(config, devSession);
        this.daoSession = devSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // OpenHelper.onOpen passes true on every open, so an existing table is left as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_album_join_file\" (" +
                "\"u9_album_join_file_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"u9_album_join_file_album_id\" INTEGER," + // 1: albumId
                "\"u9_album_join_file_file_id\" INTEGER," + // 2: fileId
                "\"u9_album_join_file_pc_did\" TEXT," + // 3: PC ID
                "\"u9_album_join_file_record_id\" TEXT);"); // 4: record id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_album_join_file\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MigrateAlbumJoinFile entity) {
        // greenDAO reuses compiled statements across entities. Without clearing, a null field
        // would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            // A null id stays unbound, so it binds as NULL and SQLite assigns the next id.
            stmt.bindLong(1, id);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }

        Long fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindLong(3, fileId);
        }

        String PCDID = entity.getAlbumKey();
        if (PCDID != null) {
            stmt.bindString(4, PCDID);
        }

        String recordId = entity.getAlbumPath();
        if (recordId != null) {
            stmt.bindString(5, recordId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MigrateAlbumJoinFile entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }

        Long fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindLong(3, fileId);
        }

        String PCDID = entity.getAlbumKey();
        if (PCDID != null) {
            stmt.bindString(4, PCDID);
        }

        String recordId = entity.getAlbumPath();
        if (recordId != null) {
            stmt.bindString(5, recordId);
        }
    }

    @Override
    protected final void attachEntity(MigrateAlbumJoinFile entity) {
        super.attachEntity(entity);
        // The base attach runs first, then the entity gets the session so it can reach other DAOs.
        entity.setSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the start of this table's columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MigrateAlbumJoinFile readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor. It is 0 for a plain select;
        // with offset 3, rowId comes from column 3 and the record id from column 7.
        MigrateAlbumJoinFile entity = new MigrateAlbumJoinFile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // albumId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // fileId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PC ID
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // record id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MigrateAlbumJoinFile entity, int offset) {
        // Overwrites all five fields of an existing entity, as when greenDAO refreshes it.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAlbumKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbumPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MigrateAlbumJoinFile entity, long rowId) {
        // If the insert returns rowid 17, the entity's rowId becomes 17, and later updates and
        // deletes target that row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MigrateAlbumJoinFile entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MigrateAlbumJoinFile entity) {
        // Unlike getKey, this requires a non-null entity.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh rows of this table.
        return true;
    }

}
