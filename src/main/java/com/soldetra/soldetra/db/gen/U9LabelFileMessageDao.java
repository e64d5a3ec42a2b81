/*
 * Persists LabelFile rows, each holding a generated id, a unique path and a time, in
 * u9_tb_label_file, and looks them up by label through the join table of
 * U9JoinLabelWithLabelFileDao. The bind, read and key methods follow greenDAO's AbstractDao
 * contract, with property ordinals fixing both the bind indices and the cursor offsets.
 * findFilesByLabelId builds its join query once under a lock and then reuses it on every call,
 * setting a fresh parameter on a thread-bound copy.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.a.LabelFile;
import com.soldetra.soldetra.ui.entity.a.LabelFileJoin;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "u9_tb_label_file".
*/
public class U9LabelFileMessageDao extends AbstractDao<LabelFile, Long> {

    public static final String TABLENAME = "u9_tb_label_file";

    /**
     * Properties of entity LabelFile.<br/>
     * Properties point to a Java field in the entity, and to a database column.
     */
    public static class Properties {
        /**
         * The key column is named file_id, not _id, so raw SQL and joins against this table have
         * to use that name.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "file_id");
        public final static Property path = new Property(1, String.class, "path", false, "file_path");
        /**
         * time is a primitive long, so its column is INTEGER NOT NULL and bindValues always binds
         * it.
         */
        public final static Property time = new Property(2, long.class, "time", false, "file_time");
    };

    private DaoSession daoSession;

    /**
     * Built on the first findFilesByLabelId call and cached for the life of the DAO; it is checked
     * and assigned while holding this DAO's monitor.
     */
    private Query<LabelFile> filesByLabelQuery;

    public U9LabelFileMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // file_path is UNIQUE, so inserting a second row with the same non-null path fails with a
        // constraint error, while SQLite still accepts several rows with a NULL path.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_tb_label_file\" (" +
                "\"file_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"file_path\" TEXT UNIQUE ," + // 1: path
                "\"file_time\" INTEGER NOT NULL );"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_tb_label_file\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelFile entity) {
        // Clearing first makes a null key or path end up as NULL, so the insert generates a
        // file_id or stores no path.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelFile entity) {
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected final void attachEntity(LabelFile entity) {
        // The base class handles the entity first, and then the entity receives the session
        // through attach.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LabelFile readEntity(Cursor cursor, int offset) {
        LabelFile entity = new LabelFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LabelFile entity, int offset) {
        // Reloads an existing instance from the same offsets that the constructor path uses.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LabelFile entity, long rowId) {
        // Stores the generated file_id in the entity, which makes hasKey return true.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LabelFile entity) {
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LabelFile entity) {
        // The entity must be non-null here, because this method dereferences it without the check
        // that getKey makes.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Loads the label files joined to the given label id; the query is built once and reused. */
    public List<LabelFile> findFilesByLabelId(Long labelId) {
        // The lock stops two threads from building the query at the same time. Only the first
        // caller's id is placed into the built query, and setParameter below replaces it on every
        // call anyway.
        synchronized (this) {
            if (filesByLabelQuery == null) {
                QueryBuilder<LabelFile> queryBuilder = queryBuilder();
                // Joins LabelFileJoin rows whose labelFileId equals this table's primary key, then
                // keeps only the rows whose labelId matches the requested label.
                queryBuilder.join(LabelFileJoin.class, U9JoinLabelWithLabelFileDao.Properties.labelFileId)
                        .where(U9JoinLabelWithLabelFileDao.Properties.labelId.eq(labelId));
                filesByLabelQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting the parameter
        // does not disturb another thread's use of the cached query. Parameter 0 is the labelId
        // condition; for example, calling with 7 after the query was built with 3 lists the files
        // linked to label 7.
        Query<LabelFile> query = filesByLabelQuery.forCurrentThread();
        query.setParameter(0, labelId);
        // Gives an empty list when no link row names this label.
        return query.list();
    }

}
