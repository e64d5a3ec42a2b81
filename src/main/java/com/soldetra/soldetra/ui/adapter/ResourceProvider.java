/*
 * Supplies the bytes behind a built-in set of web pages and icons. Asset names map to raw
 * resources, and file icons come either from a fixed raw icon per extension or from a thumbnail
 * made from the file and re-encoded as PNG in memory. Static helpers build thumbnail bitmaps for
 * images, videos and APKs, and map a user type to a guest label string. Instances read resources
 * through the application context captured at construction, while loadThumbnail fetches that
 * context again on each call. Each returned stream is new, and the caller closes it.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ResourceProvider {
    private Context mContext;
    /**
     * Thumbnail edge of 42 dp in pixels, computed once when the class is initialized.
     */
    private static int thumbnailSize = DisplayUtils.dpToPx(42);

    public ResourceProvider() {
        this.mContext = MyApplication.getAppContext();
    }

    /**
     * Names are matched exactly, case included. An unknown name falls through the switch and gets
     * the index page, because id starts there; for example "Index.html" and "missing.js" both open
     * R.raw.index.
     */
    public InputStream openAsset(String name) {
        int id = R.raw.index;
        switch (name) {
            case "index.html":
                id = R.raw.index;
                break;
            case "style.css":
                id = R.raw.style;
                break;
            case "style_mobile.css":
                id = R.raw.style_mobile;
                break;
            case "load.js":
                id = R.raw.load;
                break;
            case "common.js":
                id = R.raw.common;
                break;
            case "load_mobile.js":
                id = R.raw.load_mobile;
                break;
            case "jquery_min.js":
                id = R.raw.jquery_min;
                break;
            case "index_mobile.html":
                id = R.raw.index_mobile;
                break;
            case "index_ios.html":
                id = R.raw.index_ios;
                break;
            case "u9apk.html":
                id = R.raw.u9apk;
                break;
            case "favicon.ico":
                id = R.raw.favicon;
                break;
            case "arrow_down.png":
                id = R.raw.arrow_down;
                break;
            case "arrow_up.png":
                id = R.raw.arrow_up;
                break;
            case "download.png":
                id = R.raw.download;
                break;
            case "rename.png":
                id = R.raw.rename;
                break;
            case "delete.png":
                id = R.raw.delete;
                break;
            case "download_fail.html":
                id = R.raw.download_fail;
                break;
            case "page_detached.html":
                id = R.raw.page_detached;
                break;
            case "page_no_permission.html":
                id = R.raw.page_no_permission;
                break;
        }
        return mContext.getResources().openRawResource(id);
    }

    /**
     * The fixed extensions are compared case-sensitively, so "TXT" is not matched and takes the
     * file-based branch. That branch gives a folder the directory icon, images and videos a
     * generated PNG thumbnail, audio the music icon and anything else the generic file icon. A
     * file that does not exist yields null.
     */
    public InputStream openFileIcon(String path, String ext) {
        InputStream inputStream = null;
        if ("folder".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.icon_category_dir);
        } else if ("txt".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_doc_default);
        } else if ("mp3".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_music_default);
        } else if ("pdf".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_pdf_default);
        } else if ("doc".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_word_default);
        } else if ("ppt".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_ppt_default);
        } else if ("xls".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_excel_default);
        } else if ("zip".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_zip_default);
        } else if ("apk".equals(ext)) {
            inputStream = mContext.getResources().openRawResource(R.raw.filemg_apk_default);
        } else {
            // path and ext are joined exactly as given, with no separator added.
            File file = new File(path + ext);
            if (file.exists()) {
                if (file.isDirectory()) {
                    inputStream = mContext.getResources().openRawResource(R.raw.icon_category_dir);
                } else {
                    // special approach for images, video, audio
                    if (FileUtils2.isImageFile(file.getPath())) {
                        // Builds the thumbnail with the argument 60, unlike the thumbnailSize used
                        // for video. It is compressed losslessly into a byte array that is wrapped
                        // as the stream.
                        Bitmap bitmap = BitmapUtils.createThumbnail(file.getPath(), 60);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        inputStream = new ByteArrayInputStream(baos.toByteArray());
                    } else if (FileUtils2.isVideoFile(file.getPath())) {
                        // The frame is produced at thumbnailSize with the video play drawable
                        // passed along, then encoded the same way as an image.
                        Bitmap bitmap = BitmapUtils.loadVideoFrame(file.getPath(),
                                mContext.getResources(), R.drawable.img_video_play, thumbnailSize);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        inputStream = new ByteArrayInputStream(baos.toByteArray());
                    } else if (FileUtils2.isAudioFile(file.getPath())) {
                        inputStream = mContext.getResources().openRawResource(R.raw.filemg_music_default);
                    } else {
                        inputStream = mContext.getResources().openRawResource(R.raw.icon_category_file);
                    }
                }
            }
        }
        return inputStream;
    }

    /**
     * static synchronized locks the class, so this method and loadVideoThumbnail never run at the
     * same time on different threads. Null comes back when there is no context, when the file is
     * missing, or when it is not an image, video or APK, and the APK check looks only at the
     * extension. Images are rotated by their EXIF orientation after scaling.
     */
    @Nullable
    public static synchronized Bitmap loadThumbnail(String path) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            if (FileUtils2.isImageFile(file.getPath())) {
                bitmap = BitmapUtils.createThumbnail(file.getPath(), thumbnailSize);
                bitmap = BitmapUtils.applyExifRotation(bitmap, path);
            } else if (FileUtils2.isVideoFile(file.getPath())) {
                bitmap = BitmapUtils.loadVideoFrame(file.getPath(),
                        context.getResources(), R.drawable.img_video_play, thumbnailSize);
            } else if (FileUtils2.isApkFile(FileUtils2.getExtension(file.getPath()))) {
                PackageManager pm = context.getPackageManager();
                bitmap = BitmapUtils.loadAppIconBitmap(pm, path);
            }
        }
        return bitmap;
    }

    /**
     * Uses loadVideoPreview rather than the framed thumbnail. Missing files and non-video paths
     * give null.
     */
    @Nullable
    public static synchronized Bitmap loadVideoThumbnail(String path) {
        File file = new File(path);
        if (file.exists() && FileUtils2.isVideoFile(file.getPath())) {
            return BitmapUtils.loadVideoPreview(file.getPath());
        }
        return null;
    }

    /**
     * Type 1 maps to the guest username string. Any other type returns 0, which is never a valid
     * resource id, so callers check for it before using the result.
     */
    @StringRes
    public static int getGuestLabelRes(int type) {
        switch (type) {
            case 1:
                return R.string.label_user_guest_username;
            default:
                break;
        }
        return 0;
    }
}
