/*
 * Represents a labelled file path with a creation time, linked to LabelMessage entries through a
 * DAO session. create stamps the current time, and getMessages loads the linked labels on first
 * use. attach must be called before that to supply the session the query needs. The session and
 * DAO fields are transient, so Java serialization skips them.
 */
package com.soldetra.soldetra.ui.entity.a;

import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9LabelFileMessageDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class LabelFile {

    private Long rowId;

    private String path;

    private long time;

    private List<LabelMessage> messages;

    public LabelFile(Long rowId, String path, long time) {
        this.rowId = rowId;
        this.path = path;
        this.time = time;
    }

    public static LabelFile create(String path) {
        LabelFile file = new LabelFile();
        file.setTime(System.currentTimeMillis());
        file.setPath(path);
        return file;
    }

    public LabelFile() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** To-many relationship, resolved on first access. */
    public List<LabelMessage> getMessages() {
        // The query runs outside the lock, then the null check is repeated inside it, so when two
        // threads race only the first result is kept; afterwards the cached list is returned
        // without re-querying, so later link changes are not seen.
        if (messages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<LabelMessage> messagesNew = daoSession.getU9LabelMessageDao()
                    .findLabelsByFile(rowId);
            synchronized (this) {
                if (messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /** Binds this entity to the given session and its DAO. */
    public void attach(DaoSession session) {
        daoSession = session;
        messageDao = session != null ? session.getU9LabelFileMessageDao() : null;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient U9LabelFileMessageDao messageDao;
}
