/*
 * Watches the external images table and its descendants so category pages refresh when a new image
 * appears. On a matching change it asks the media store for the most recently added image. If that
 * file exists and its path differs from the last one recorded in PreferenceStore, every
 * CategoryPage child of the host's file manager is refreshed on the UI thread. The newest existing
 * path is then stored, so later notifications for the same image do nothing. register keeps a
 * single live instance through the static field.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.CategoryPage;

import java.io.File;
import java.util.List;

public class ScreenshotObserver extends ContentObserver {
    private static final String TAG = "a";

    private static Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] screenshotKeywords = new String[]{
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
    };

    /** The one observer registered, so that a new registration replaces it. */
    private static ScreenshotObserver registered;

    /**
     * mContext must be a FragmentActivity, because onChange casts it to post UI work.
     * Notifications for descendant URIs are requested. An observer registered before is
     * unregistered first, which also lets go of its activity.
     */
    public static void register(DeviceConnectionController host, Context mContext) {
        if (registered != null) {
            registered.mContext.getContentResolver().unregisterContentObserver(registered);
        }
        ScreenshotObserver observer = new ScreenshotObserver();
        registered = observer;
        observer.host = host;
        observer.mContext = mContext;
        mContext.getContentResolver().registerContentObserver(imageUri, true, observer);
    }

    public ScreenshotObserver() {
        // With no Handler, onChange runs directly on the thread that delivers the notification,
        // which is why the UI refresh below is posted with runOnUiThread.
        super(null);
    }

    private DeviceConnectionController host;

    private Context mContext;

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        ContentResolver cr = mContext.getContentResolver();
        if (uri.toString()
                .matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "(/\\d+)?")) {
            // The query has no selection and sorts by date_added, newest first, so the first row
            // is the most recently added image.
            Cursor cursor = cr.query(imageUri, new String[]{
                            MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.DATE_ADDED,
                    }, null, null,
                    "date_added DESC");

            // An empty result or a failed query (null cursor) does nothing.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                File file = new File(path);
                // If the newest row points to a file that no longer exists, nothing is refreshed
                // and the stored path is left unchanged.
                if (file.exists()) {
                    // Several notifications can arrive while the newest image stays the same.
                    // Comparing with the stored path means only the first of them triggers a
                    // refresh.
                    boolean isLastScreenshot = PreferenceStore.getInstance()
                            .isLastScreenshot(path);
                    if (!isLastScreenshot) {
                        List<AbstractFileManagerPresenter> albums = host.getFileManager()
                                .getChildren();
                        for (final AbstractFileManagerPresenter album : albums) {
                            if (album instanceof CategoryPage) {
                                final CategoryPage categoryPage = (CategoryPage) album;
                                ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        categoryPage.refreshAll();
                                    }
                                });
                            }
                        }
                    }
                    // The path is stored whether or not a refresh happened, so the next
                    // notification compares against this image.
                    PreferenceStore.getInstance()
                            .setLastScreenshot(path);
                }
            }
            // The cursor is closed on every path where it was opened, including when moveToFirst
            // found no rows.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
