package com.soldetra.soldetra.sharefiles.migrate;

import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;

import java.util.List;

/**
 * What a photo-migration offer changes against the stored records of one device pair: albums and
 * files already known, new ones, and stored files the sender no longer lists.
 */
public class SyncPayload {
    public final List<MigrateAlbum> albums;
    public final List<MigrateAlbumFile> files;
    public final List<MigrateAlbum> newAlbums;
    public final List<MigrateAlbumFile> newFiles;
    public final List<MigrateAlbumFile> removedFiles;
    /**
     * Number of files after the update (known plus new).
     */
    public final int count;
    /**
     * Sum of the sizes of all files the sender listed.
     */
    public final long totalSize;

    private SyncPayload(List<MigrateAlbum> albums, List<MigrateAlbumFile> files, List<MigrateAlbum> newAlbums,
                        List<MigrateAlbumFile> newFiles, List<MigrateAlbumFile> removedFiles, int count, long totalSize) {
        this.albums = albums;
        this.files = files;
        this.newAlbums = newAlbums;
        this.newFiles = newFiles;
        this.removedFiles = removedFiles;
        this.count = count;
        this.totalSize = totalSize;
    }

    public static SyncPayload build(List<MigrateAlbum> albums, List<MigrateAlbumFile> files, List<MigrateAlbum> newAlbums,
                                    List<MigrateAlbumFile> newFiles, List<MigrateAlbumFile> removedFiles, int count, long totalSize) {
        return new SyncPayload(albums, files, newAlbums, newFiles, removedFiles, count, totalSize);
    }
}
