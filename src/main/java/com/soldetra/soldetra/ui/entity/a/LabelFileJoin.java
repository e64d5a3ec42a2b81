/*
 * Stores one link row pairing a label id with a file id under its own row id. All three ids are
 * nullable Longs and none is checked. attach keeps the given session and fetches its join DAO, or
 * clears both when given null.
 */
package com.soldetra.soldetra.ui.entity.a;

import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9JoinLabelWithLabelFileDao;

public class LabelFileJoin {

    private Long rowId;

    private Long labelId;

    private Long fileId;

    /**
     * Arguments follow field order: row id, then label id, then file id; all three are Long, so a
     * swapped pair still compiles.
     */
    public LabelFileJoin(Long rowId, Long labelId, Long fileId) {
        this.rowId = rowId;
        this.labelId = labelId;
        this.fileId = fileId;
    }

    public LabelFileJoin() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /** Binds this entity to the given session and its DAO. */
    public void attach(DaoSession session) {
        daoSession = session;
        joinDao = session != null ? session.getU9JoinLabelWithLabelFileDao() : null;
    }

    private transient DaoSession daoSession;

    private transient U9JoinLabelWithLabelFileDao joinDao;
}
