/*
 * Links one album to one file by their numeric ids, along with the album's key and path. create
 * fills a new link and leaves rowId null. setSession stores a session together with the DAO it
 * supplies, and a null session clears both. Two links are equal only when key, path, file id and
 * album id all match.
 */
package com.soldetra.soldetra.ui.entity.migrate;

import android.text.TextUtils;

import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumJoinFileMessageDao;

/**
 * description:u9相册(内部文件夹)下的文件列表
 */
public class MigrateAlbumJoinFile {

    private transient DaoSession session;
    private transient U9MigrateAlbumJoinFileMessageDao dao;

    private Long rowId;

	private Long albumId;

    private Long fileId;

    private String albumKey;

    private String albumPath;

    public MigrateAlbumJoinFile(Long rowId, Long albumId, Long fileId, String albumKey, String albumPath) {
        this.rowId = rowId;
        this.albumId = albumId;
        this.fileId = fileId;
        this.albumKey = albumKey;
        this.albumPath = albumPath;
    }

    public MigrateAlbumJoinFile() {
    }

    public static MigrateAlbumJoinFile create(Long albumId, Long fileId, String album_key, String album_path) {
        MigrateAlbumJoinFile d = new MigrateAlbumJoinFile();
        d.albumId = albumId;
        d.fileId = fileId;
        d.albumKey = album_key;
        d.albumPath = album_path;
        return d;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setSession(DaoSession session) {
        this.session = session;
        dao = session != null ? session.getU9MigrateAlbumJoinFileMessageDao() : null;
    }




    @Override
    public int hashCode() {
        // Sum of the key and path hashes. Equal records share both, so this agrees with equals.
        // A null key or path counts as 0.
        return (albumKey == null ? 0 : albumKey.hashCode()) + (albumPath == null ? 0 : albumPath.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Strings go through TextUtils.equals and the Long ids through the static helper below,
        // which compares boxed values: two separate Long objects both holding 7 are equal there,
        // while == on them need not be.
        if (obj != null && obj instanceof MigrateAlbumJoinFile) {
            MigrateAlbumJoinFile af = (MigrateAlbumJoinFile) obj;
            return  TextUtils.equals(af.albumKey, albumKey) &&
                    TextUtils.equals(af.albumPath, albumPath) &&
                    equals(af.fileId, fileId) &&
                    equals(af.albumId, albumId);
        }
        // Null or another type ends here and gets false from the identity check.
        return super.equals(obj);
    }


    /**
     * A null-safe comparison: the same reference, including two nulls, gives true; a null first
     * argument against a non-null second gives false; otherwise the first object's equals decides.
     * The two-argument call inside equals resolves to this static method, not to the instance
     * equals.
     */
    public static boolean equals(Object o1, Object o2) {
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }
}
