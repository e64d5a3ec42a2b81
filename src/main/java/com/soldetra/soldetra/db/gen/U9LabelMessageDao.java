/*
 * Maps LabelMessage objects to rows of the u9_tb_label table for greenDAO. createTable and
 * dropTable manage the three-column schema, the two bindValues overloads copy an entity's fields
 * into insert or update statements, and readKey and readEntity rebuild entities from cursor rows.
 * After an insert, the new row id goes back into the entity through updateKeyAfterInsert, and
 * attachEntity hands the entity the session. findLabelsByFile adds a join query, built once and
 * then reused, that lists the labels linked to one label file.
 */
package com.soldetra.soldetra.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soldetra.soldetra.ui.entity.a.LabelFileJoin;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class U9LabelMessageDao extends AbstractDao<LabelMessage, Long> {

    public static final String TABLENAME = "u9_tb_label";

    /**
     * Properties of entity LabelMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "label_id");
        public final static Property Text = new Property(1, String.class, "text", false, "label_title");
        public final static Property Time = new Property(2, long.class, "time", false, "label_time");
    }

    ;

    private DaoSession daoSession;

    /**
     * Join query built lazily by findLabelsByFile and shared by all later calls; it is created
     * under this DAO's monitor.
     */
    private Query<LabelMessage> labelsQuery;

    public U9LabelMessageDao(DaoConfig config, DaoSession devSession) {
        super(config, devSession);
        this.daoSession = devSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // label_title is UNIQUE, so SQLite rejects a second row with the same non-null title,
        // while rows whose title is null don't clash; label_time is NOT NULL, matching the
        // primitive long read back without a null check.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"u9_tb_label\" (" +
                "\"label_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"label_title\" TEXT UNIQUE ," + // 1: text
                "\"label_time\" INTEGER NOT NULL );"); // 2: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"u9_tb_label\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelMessage entity) {
        // Clearing first means a slot skipped below binds as NULL instead of keeping the previous
        // entity's value on this reused statement; with a null row id, slot 1 stays NULL and
        // SQLite assigns the next autoincrement key.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
        stmt.bindLong(3, entity.getTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; slots
     * are 1-based and equal the Properties ordinal plus one, so both overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelMessage entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected final void attachEntity(LabelMessage entity) {
        super.attachEntity(entity);
        // Gives the entity the session captured in the constructor, after the base class has done
        // its own attaching.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so offset+0 is label_id
        // even when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LabelMessage readEntity(Cursor cursor, int offset) {
        LabelMessage entity = new LabelMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
                cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LabelMessage entity, int offset) {
        // Refills an existing entity in place, using the same column offsets as the constructor
        // path above.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LabelMessage entity, long rowId) {
        // Writes the key SQLite generated back into the entity so later updates and deletes
        // address this row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LabelMessage entity) {
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LabelMessage entity) {
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Labels joined to the given label file through the label/label-file join table.
     */
    public List<LabelMessage> findLabelsByFile(Long labelFileId) {
        // Only the first call builds the query; the lock stops two threads from building it at
        // once, and the labelFileId of that first call is just an initial parameter value.
        synchronized (this) {
            if (labelsQuery == null) {
                QueryBuilder<LabelMessage> queryBuilder = queryBuilder();
                // Joins the join table's labelId column to this table's primary key and filters on
                // its labelFileId; that condition is parameter 0, set below.
                queryBuilder.join(LabelFileJoin.class, U9JoinLabelWithLabelFileDao.Properties.labelId).where(U9JoinLabelWithLabelFileDao.Properties.labelFileId.eq(labelFileId));
                labelsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting
        // parameter 0 doesn't disturb other threads; it must be set on every call because the
        // built query still holds the first caller's id.
        Query<LabelMessage> query = labelsQuery.forCurrentThread();
        query.setParameter(0, labelFileId);
        return query.list();
    }

}
