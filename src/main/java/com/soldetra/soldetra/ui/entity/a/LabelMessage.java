/*
 * Represents a text label with a creation time, linked to the LabelFile records it tags. create
 * stamps the current time. getLabelFiles needs attach to have supplied a DAO session, then loads
 * the linked files once and caches them. In collections a label is identified by its text alone.
 */
package com.soldetra.soldetra.ui.entity.a;

import android.text.TextUtils;

import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9LabelMessageDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class LabelMessage {

    private Long rowId;

    private String text;

    private long time;

    private List<LabelFile> labelFiles;

    public static LabelMessage create(String text) {
        LabelMessage label = new LabelMessage();
        label.setText(text);
        label.setTime(System.currentTimeMillis());
        return label;
    }

    public LabelMessage(Long rowId, String text, long time) {
        this.rowId = rowId;
        this.text = text;
        this.time = time;
    }

    public LabelMessage() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** To-many relationship, resolved on first access. */
    public List<LabelFile> getLabelFiles() {
        // Same lazy pattern as LabelFile.getMessages: a detached entity throws DaoException, the
        // query runs unlocked, and only the first result stored under the lock is kept.
        if (labelFiles == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<LabelFile> labelFilesNew = daoSession.getU9LabelFileMessageDao()
                    .findFilesByLabelId(rowId);
            synchronized (this) {
                if (labelFiles == null) {
                    labelFiles = labelFilesNew;
                }
            }
        }
        return labelFiles;
    }

    /** Binds this entity to the given session and its DAO. */
    public void attach(DaoSession session) {
        daoSession = session;
        messageDao = session != null ? session.getU9LabelMessageDao() : null;
    }

    /**
     * Compares text only, so two labels with the same text but different row ids are equal and
     * collapse to one entry in a HashSet.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof LabelMessage
                && TextUtils.equals(((LabelMessage) obj).getText(), text);
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient U9LabelMessageDao messageDao;

    /**
     * Consistent with equals; text must be non-null, because a null text makes this throw
     * NullPointerException.
     */
    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
