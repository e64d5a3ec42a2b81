/*
 * Stores links between labels and label files in u9_tb_label_join_label_file, one row for each
 * pair of label id and label file id, through greenDAO's AbstractDao. bindValues writes the three
 * columns, readEntity builds or refreshes a LabelFileJoin from a cursor, and attachEntity hands
 * the session to each entity the DAO attaches. U9LabelFileMessageDao joins on these Properties to
 * list the files of a label.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.a.LabelFileJoin;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "u9_tb_label_join_label_file".
*/
public class U9JoinLabelWithLabelFileDao extends AbstractDao<LabelFileJoin, Long> {

    public static final String TABLENAME = "u9_tb_label_join_label_file";

    /**
     * Properties of entity LabelFileJoin.<br/>
     * Properties point to a Java field in the entity, and to a database column.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * labelId and labelFileId are boxed Longs over nullable INTEGER columns, so a link row can
         * lack either side. U9LabelFileMessageDao matches labelFileId to its file_id key and
         * filters on labelId.
         */
        public final static Property labelId = new Property(1, Long.class, "labelId", false, "LABEL_ID");
        public final static Property labelFileId = new Property(2, Long.class, "labelFileId", false, "LABEL_FILE_ID");
    };

    /**
     * Set once in the constructor so that attachEntity can pass the session to each entity.
     */
    private DaoSession daoSession;


    public U9JoinLabelWithLabelFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two link columns have no NOT NULL or UNIQUE constraint, so nothing in the schema
        // prevents the same pair from being stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"u9_tb_label_join_label_file\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL_ID\" INTEGER," + // 1: labelId
                "\"LABEL_FILE_ID\" INTEGER);"); // 2: labelFileId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_tb_label_join_label_file\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelFileJoin entity) {
        // Clearing first means a null labelId or file id is stored as NULL instead of keeping a
        // value left on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long labelId = entity.getLabelId();
        if (labelId != null) {
            stmt.bindLong(2, labelId);
        }
 
        // The label file id comes from LabelFileJoin.getFileId and goes into the LABEL_FILE_ID
        // column.
        Long labelFileId = entity.getFileId();
        if (labelFileId != null) {
            stmt.bindLong(3, labelFileId);
        }
    }

    /**
     * Same bindings for the raw Android statement type; keep both overloads in step so that both
     * paths write the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelFileJoin entity) {
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long labelId = entity.getLabelId();
        if (labelId != null) {
            stmt.bindLong(2, labelId);
        }
 
        Long labelFileId = entity.getFileId();
        if (labelFileId != null) {
            stmt.bindLong(3, labelFileId);
        }
    }

    @Override
    protected final void attachEntity(LabelFileJoin entity) {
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
    public LabelFileJoin readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each value is read through isNull and can come back
        // as null.
        LabelFileJoin entity = new LabelFileJoin(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // labelId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // labelFileId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LabelFileJoin entity, int offset) {
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LabelFileJoin entity, long rowId) {
        // Copies the generated _id into the entity so that hasKey reports it as stored.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LabelFileJoin entity) {
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LabelFileJoin entity) {
        // The entity must be non-null here, because this method dereferences it without the check
        // that getKey makes.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
