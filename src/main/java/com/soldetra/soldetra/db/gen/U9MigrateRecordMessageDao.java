/*
 * Maps MigrateFileMessage entities to rows of u9_migrate_record, with the same greenDAO pattern as
 * the album join DAO: schema methods, bindValues for writes, and readEntity for reads. The row id,
 * PC id and record id columns are nullable and are bound only when set. The state, count and
 * progress columns are NOT NULL primitives that are bound and read on every call. The entity's
 * sourceKey holds the PC id and sourcePath holds the record id. This DAO keeps no session, so its
 * entities are not given one.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.migrate.MigrateFileMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "u9_migrate_record": one row per migration, keyed by the PC id (sourceKey) and
 * the record id (sourcePath).
 */
public class U9MigrateRecordMessageDao extends AbstractDao<MigrateFileMessage, Long> {

    public static final String TABLENAME = "u9_migrate_record";

    /**
     * Properties of entity MigrateFileMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must follow the column order in createTable. readEntity reads ordinal n at
         * offset + n, and bindValues binds it at index n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "rowId", true, "u9_migrate_record_id");
        public final static Property PCId = new Property(1, String.class, "sourceKey", false, "u9_migrate_record_pc_did");
        public final static Property RecordId = new Property(2, String.class, "sourcePath", false, "u9_migrate_record_record_id");
        /**
         * State, Count and Progress use primitive types, which matches their NOT NULL columns.
         */
        public final static Property State = new Property(3, int.class, "state", false, "u9_migrate_record_state");
        public final static Property Count = new Property(4, long.class, "count", false, "u9_migrate_record_count");
        public final static Property Progress = new Property(5, int.class, "progress", false, "u9_migrate_record_progress");
    }

    public U9MigrateRecordMessageDao(DaoConfig config, DaoSession devSession) {
        super(config, devSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL columns match the fact that bindValues always binds state, count and
        // progress.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_migrate_record\" (" +
                "\"u9_migrate_record_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"u9_migrate_record_pc_did\" TEXT," + // 1: PC ID
                "\"u9_migrate_record_record_id\" TEXT," + // 2: record id
                "\"u9_migrate_record_state\" INTEGER NOT NULL ," + // 3: state
                "\"u9_migrate_record_count\" INTEGER NOT NULL ," + // 4: count
                "\"u9_migrate_record_progress\" INTEGER NOT NULL );"); // 5: progress
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_migrate_record\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MigrateFileMessage entity) {
        // Clears values left from the previous entity, so an unset id or PC id binds as NULL.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String PCDID = entity.getSourceKey();
        if (PCDID != null) {
            stmt.bindString(2, PCDID);
        }

        String recordId = entity.getSourcePath();
        if (recordId != null) {
            stmt.bindString(3, recordId);
        }
        // The primitive fields are always bound; the int state and progress widen to long for
        // bindLong.
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MigrateFileMessage entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String PCDID = entity.getSourceKey();
        if (PCDID != null) {
            stmt.bindString(2, PCDID);
        }

        String recordId = entity.getSourcePath();
        if (recordId != null) {
            stmt.bindString(3, recordId);
        }
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getProgress());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MigrateFileMessage readEntity(Cursor cursor, int offset) {
        // The last three columns are read without a null check because they are NOT NULL. With
        // offset 0, the count comes from column 4.
        MigrateFileMessage entity = new MigrateFileMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // PC ID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // record id
                cursor.getInt(offset + 3), // state
                cursor.getLong(offset + 4), // count
                cursor.getInt(offset + 5) // progress
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MigrateFileMessage entity, int offset) {
        // Refills an existing entity in place; all six fields are overwritten.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSourceKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSourcePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setCount(cursor.getLong(offset + 4));
        entity.setProgress(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MigrateFileMessage entity, long rowId) {
        // Stores the new rowid on the entity, so a later update or delete of it finds the row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MigrateFileMessage entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MigrateFileMessage entity) {
        // The entity must be non-null here.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh rows of this table.
        return true;
    }

}
