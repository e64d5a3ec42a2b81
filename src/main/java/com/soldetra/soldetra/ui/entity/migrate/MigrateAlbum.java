/*
 * Holds one album record for the migration: its ids, display name, type, cover path, creation time
 * and the list of file ids it contains. A record comes either from the full constructor, which
 * sets every field but the file ids, or from create, which fills a new record with rowId null and
 * copies in the given file ids. Equality and hashing rest on albumId, albumName and key, so
 * repeated copies of one album collapse to a single entry in hash-based collections.
 */
package com.soldetra.soldetra.ui.entity.migrate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description:u9相册
 */
public class MigrateAlbum {

    private Long rowId;

    private String key;

	private String name;

    private int type;

    /**
     * 封面
     */
    private String coverPath;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * Starts as an empty list so create can add to it directly; setFileIds swaps in the caller's
     * list itself rather than copying it.
     */
    private List<String> fileIds = new ArrayList<>();

    private String albumId;

    private String albumName;

    /**
     * Sets every field except fileIds, which keeps the empty list from its declaration.
     */
    public MigrateAlbum(Long rowId, String name, String key, int type, String coverPath,
            long createTime, String albumId, String albumName) {
        this.rowId = rowId;
        this.key = key;
        this.name = name;
        this.type = type;
        this.coverPath = coverPath;
        this.createTime = createTime;
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public MigrateAlbum() {
    }

    public void setFileIds(List<String> filePaths) {
        this.fileIds = filePaths;
    }

    /**
     * Returns the live list, so a caller's changes show up in this album.
     */
    public List<String> getFileIds() {
        return this.fileIds;
    }

    /**
     * Builds a new album with rowId left null. album_path goes into name. The elements of
     * filePaths are added to the album's own list, so later changes to the caller's list do not
     * reach it; a null filePaths throws NullPointerException.
     */
    public static MigrateAlbum create(String album_id, String album_name, String album_key, String album_path, String album_cover, List<String> filePaths, long now, int type) {
        MigrateAlbum d = new MigrateAlbum();
        d.key = album_key;
        d.name = album_path;
        d.coverPath = album_cover;
        d.fileIds.addAll(filePaths);
        d.createTime = now;
        d.albumId = album_id;
        d.albumName = album_name;
        d.type = type;
        return d;
    }








    @Override
    public int hashCode() {
        // Hashes key only, which agrees with equals because equal albums share key. A null key
        // counts as 0.
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Matches on albumId, albumName and key, where TextUtils.equals counts two nulls as equal.
        // rowId, name, type, cover, createTime and fileIds are ignored, so two rows with different
        // rowIds but the same three values are equal.
        if (obj != null && obj instanceof MigrateAlbum) {
            MigrateAlbum afm = (MigrateAlbum) obj;
            return TextUtils.equals(afm.albumId, albumId) &&
                    TextUtils.equals(afm.albumName, albumName) &&
                    TextUtils.equals(afm.key, key);
        }
        // Only null or a non-album object reaches this identity check, which then returns false.
        return super.equals(obj);
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
}
