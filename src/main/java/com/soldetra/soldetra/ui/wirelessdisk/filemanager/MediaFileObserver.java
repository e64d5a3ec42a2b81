/*
 * Content observer that reloads the app's disk file views when the media store reports image
 * changes. register builds an observer tied to the host controller and registers it on the
 * external Files URI, without descendant notifications. When a notified URI is the external images
 * URI, optionally followed by an id, every DiskFileManager among the host file manager's children
 * is reloaded.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.DiskFileManager;

import java.util.List;

public class MediaFileObserver extends ContentObserver {
    static String volumeName = "external";
    static Uri filesUri = MediaStore.Files.getContentUri(volumeName);

    /**
     * Each call creates and registers another observer instance. The host and context must be set
     * before registration, because onChange uses host right away.
     */
    public static void register(DeviceConnectionController host, Context mContext) {
        MediaFileObserver observer = new MediaFileObserver();
        observer.host = host;
        observer.mContext = mContext;
        // the configured instance is registered here
        mContext.getContentResolver().registerContentObserver(filesUri, false, observer);
    }

    public MediaFileObserver() {
        super(null);
    }

    private DeviceConnectionController host;

    private Context mContext;

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        if (uri.toString()
                .matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "(/\\d+)?")) {
            List<AbstractFileManagerPresenter> albums = host.getFileManager().getChildren();
            for (final AbstractFileManagerPresenter album : albums) {
                if (album instanceof DiskFileManager) {
                    album.reload(false);
                }
            }
        }
    }
}
