/*
 * Holds one backup source entry for the migration: a source key and path, a state, a count and a
 * progress value. The full constructor sets every field. create fills key, path, count and
 * progress for a new entry, which leaves rowId null and state at 0.
 */
package com.soldetra.soldetra.ui.entity.migrate;

/**
 * description:设备备份文件列表
 */
public class MigrateFileMessage {

    private Long rowId;

    private String sourceKey;

    private String sourcePath;

    private int state;

    private long count;

    /**
     * 进度
     */
    private int progress;

    public MigrateFileMessage(Long rowId, String sourceKey, String sourcePath,
            int state, long count, int progress) {
        this.rowId = rowId;
        this.sourceKey = sourceKey;
        this.sourcePath = sourcePath;
        this.state = state;
        this.count = count;
        this.progress = progress;
    }

    public MigrateFileMessage() {
    }

    /**
     * state is not assigned here, so every entry made by create starts at the int default 0; any
     * other state has to be set through setState afterwards.
     */
    public static MigrateFileMessage create(String source_key, String source_path, long count, int progress) {
        MigrateFileMessage d = new MigrateFileMessage();
        d.sourceKey = source_key;
        d.sourcePath = source_path;
        d.count = count;
        d.progress = progress;
        return d;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
