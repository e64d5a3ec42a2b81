/*
 * Holds the migration record for one file inside an album: its ids, album, path, size, type,
 * status, retry count, progress and creation time. A record is built by the full constructor, or
 * by create, which starts a new file at status 0. setSession stores a session and derives the
 * matching DAO from it; both fields are transient, so Java serialization skips them. Records are
 * equal when fileId, albumId and albumName match, and hashing uses fileId alone.
 */
package com.soldetra.soldetra.ui.entity.migrate;

import android.text.TextUtils;

import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumFileMessageDao;

/**
 * description:u9相册内的文件 (u9相册)
 */
public class MigrateAlbumFile{

    private transient DaoSession session;
    private transient U9MigrateAlbumFileMessageDao dao;

    private Long rowId;

	private String fileId;

    private String albumId;

    private String albumName;

    private String filePath;

    private int status;

    private long size;

    private String fileType;

    private int retryCount;

    /**
     * 进度
     */
    private int progress;
    /**
     * 创建时间
     */
    private long createTime;


    /**
     * Sets every field except session and dao, which stay null until setSession is called.
     */
    public MigrateAlbumFile(Long rowId, String fileId, String albumId,
            String albumName, String filePath, int status, long size,
            String fileType, int retryCount, int progress, long createTime) {
        this.rowId = rowId;
        this.fileId = fileId;
        this.albumId = albumId;
        this.albumName = albumName;
        this.filePath = filePath;
        this.status = status;
        this.size = size;
        this.fileType = fileType;
        this.retryCount = retryCount;
        this.progress = progress;
        this.createTime = createTime;
    }

    public MigrateAlbumFile() {
    }

    /**
     * Builds a new record with rowId null, fileType null and retryCount 0 by default. createTime
     * ends as the caller's now, because that assignment comes after the clock reading and replaces
     * it.
     */
    public static MigrateAlbumFile create(String fileId, String filePath, long size, String albumId, String album_name, int progress, long now) {
        MigrateAlbumFile f = new MigrateAlbumFile();
        f.fileId = fileId;
        f.filePath = filePath;
        f.createTime = System.currentTimeMillis();
        f.size = size;
        f.albumId = albumId;
        f.albumName = album_name;
        f.progress = progress;
        // Every record made here starts at status 0.
        f.status = 0;
        f.createTime = now;
        return f;
    }


    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Keeps dao in step with session: a session supplies its album-file DAO, and null clears both
     * fields.
     */
    public void setSession(DaoSession session) {
        this.session = session;
        dao = session != null ? session.getU9MigrateAlbumFileMessageDao() : null;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int hashCode() {
        // Hashes fileId only. This agrees with equals, because equal records always share fileId.
        // A null fileId counts as 0.
        return fileId == null ? 0 : fileId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares albumId, albumName and fileId with TextUtils.equals, where two nulls count as
        // equal. Path, size, status, progress and the other fields are ignored, so one file stored
        // twice with different progress still counts once in a set.
        if (obj != null && obj instanceof MigrateAlbumFile) {
            MigrateAlbumFile afm = (MigrateAlbumFile) obj;
            return TextUtils.equals(afm.albumId, albumId) &&
                    TextUtils.equals(afm.albumName, albumName) &&
                    TextUtils.equals(afm.fileId, fileId);
        }
        // Only null or another type reaches this identity check, which then returns false.
        return super.equals(obj);
    }



}
