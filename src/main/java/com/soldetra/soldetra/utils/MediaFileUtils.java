/*
 * Connects file paths with Android's MediaStore: it registers new paths, lists media of a chosen
 * category and finds mounted storage volumes. Listing goes from queryFiles to queryMedia, which
 * takes a content URI from getContentUri and a WHERE clause from buildSelection before querying
 * the ContentResolver. Registration derives the category from the path through getFileType and
 * inserts into the matching URI. Volumes come from the StorageManager methods getVolumePaths and
 * getVolumeState, called by reflection. detectSecondaryStorage stores its result in two static
 * fields, so getSecondaryStoragePath reports a volume only after detectSecondaryStorage has run.
 */
package com.soldetra.soldetra.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体库文件工具类
 */
public class MediaFileUtils {

    /**
     * Set by detectSecondaryStorage; true when at least two mounted volumes were found.
     */
    public static boolean hasSecondaryStorage;
    /**
     * Path of the second mounted volume from detectSecondaryStorage, or empty when there is none.
     */
    public static String secondaryStoragePath = "";

    /**
     * 根据路径刷新媒体库
     */
    public static void addToMediaStore(Context context, String path) {
        // The category only chooses the content URI; paths that are not image, video or audio go
        // to the generic Files URI.
        FileType type = getFileType(path);
        Uri uri = getContentUri(type);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Any exception from the insert is printed and swallowed, so the caller gets neither a
            // result nor an error.
            contentResolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询目标文件
     *
     * @param type 目标文件的类型
     * @param intendPhysicalFile 是否只要物理文件
     */
    public static List<U9File> queryFiles(Context context, FileType type, boolean intendPhysicalFile) {
        List<U9File> files = new ArrayList<>();
        // A null cursor leads straight to an empty list.
        Cursor cursor = queryMedia(context, type);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // A continue inside the do-while still evaluates moveToNext, so skipped rows do
                // not stall the loop.
                if (intendPhysicalFile && FileStore.isInRootDir(path)) {
                    continue;
                }
                U9File file = new U9File(path);
                // Rows whose files no longer exist, are hidden or have a type U9File does not
                // recognize are dropped, even though the media store lists them.
                if (file.exists() && !file.isHidden() && !file.isUnknownType()) {
                    files.add(file);
                }
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return files;
    }

    public static List<String> getMountedVolumes(Context context) {
        List<String> result = new ArrayList<>();
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            // Both methods are looked up by name; if either is missing, the exception is caught
            // and the empty list is returned.
            Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
            Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", String.class);

            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);

            // A failure partway through the loop keeps the paths already collected.
            for (String path : paths) {
                String state = (String) getVolumeStateMethod.invoke(sm, path);
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    result.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检测可识别的辅存路径
     */
    public static List<String> detectSecondaryStorage(Context context) {
        List<String> paths = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Unlike getMountedVolumes, this resolves the method on StorageManager itself and
            // skips a null path array.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);

            String[] volumePaths = (String[]) getVolumePathsMethod.invoke(sm);

            Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", new Class[] { String.class });

            getVolumeStateMethod.setAccessible(true);
            if (volumePaths != null){
                for (String volumePath : volumePaths) {
                    String state = (String) getVolumeStateMethod.invoke(sm, volumePath);
                    if (Environment.MEDIA_MOUNTED.equals(state)) { paths.add(volumePath); }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index 1 of the mounted list is taken as secondary, so the result depends on the order
        // getVolumePaths returns; with mounted volumes A and B the path becomes B, and with only A
        // both fields are reset.
        if (paths.size() > 1) {
            hasSecondaryStorage = true;
            secondaryStoragePath = paths.get(1);
        } else {
            hasSecondaryStorage = false;
            secondaryStoragePath = "";
        }
        return paths;
    }

    public static String getSecondaryStoragePath(){
        // Returns empty when detectSecondaryStorage has not been called or found fewer than two
        // volumes.
        if(hasSecondaryStorage) { return secondaryStoragePath; }
        return "";
    }

    /**
     * 查询媒体库
     */
    private static Cursor queryMedia(Context context, FileType type) {
        Uri uri = getContentUri(type);
        String selection = buildSelection(type);
        if (uri == null) {
            return null;
        }
        String[] projection = new String[] {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED
        };
        ContentResolver resolver = context.getContentResolver();
        // No selection arguments or sort order are passed, so each selection must be complete SQL
        // and row order is left to the provider.
        return resolver.query(uri, projection, selection, null, null);
    }

    /**
     * 根据路径获得文件类型
     */
    private static FileType getFileType(String path) {
        U9AbstractFile file = new U9File(path);
        // Checks run image, then video, then audio, so the first match wins; anything else maps to
        // All.
        if (file.isImage()) {
            return FileType.Image;
        } else if (file.isVideo()) {
            return FileType.Video;
        } else if (file.isAudio()) {
            return FileType.Music;
        }
        return FileType.All;
    }

    public static Uri getContentUri(FileType type) {
        Uri uri;
        // Document, Apk, Zip and every unlisted type, including All, Camera, ImageVideo, Gallery
        // and Other, share the external Files URI, so those categories differ only in their
        // selection.
        switch (type) {
            case Image:
                uri = MediaStore.Images.Media.getContentUri("external");
                break;
            case Video:
                uri = MediaStore.Video.Media.getContentUri("external");
                break;
            case Music:
                uri = MediaStore.Audio.Media.getContentUri("external");
                break;
            case Document:
            case Apk:
            case Zip:
                uri = MediaStore.Files.getContentUri("external");
                break;
            default:
                uri = MediaStore.Files.getContentUri("external");
        }
        return uri;
    }

    public static String buildSelection(FileType type) {
        String selection = "";
        // Types without a case here, such as Image or All, keep the initial empty string and get
        // no extension or MIME clause from this method.
        switch (type) {
            case Document:
                selection = buildExtensionSelection();
                break;
            case Apk:
                // Matches paths ending in .apk.
                selection = "(_data LIKE '%.apk')";
                break;
            case Zip:
                selection = "(mime_type == '" + zipMimeType + "')";
                break;
            case Other:
                // Matches paths whose last character is a dot, that is, names with an empty
                // extension.
                selection = "(_data LIKE '%.')";
                break;
        }
        return selection;
    }

    private static String[] documentExtensions = new String[] {"doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf"};
    private static String zipMimeType = "application/zip";
    private static String buildExtensionSelection() {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < documentExtensions.length; i++) {
            String ext = documentExtensions[i];
            selection.append("(_data LIKE '%.").append(ext).append("') OR ");
        }
        // With the seven extensions the loop yields "(_data LIKE '%.doc') OR ... (_data LIKE
        // '%.pdf') OR ", and cutting after the last ')' drops the trailing " OR "; an empty array
        // would give lastIndexOf -1 and an empty result.
        String condition = selection.substring(0, selection.lastIndexOf(")") + 1);
        return condition;
    }

    /**
     * Maps exact, case-sensitive folder names to string resource IDs for display labels, and
     * several keys may share one label.
     */
    private static final Map<String, Integer> folderLabels = new HashMap<>();
    static {
        folderLabels.put("Screenshots", R.string.label_file_chooser_folder_screenshots);
        folderLabels.put("Camera", R.string.label_file_chooser_folder_camera);
        folderLabels.put("WeiXin", R.string.label_file_chooser_folder_camera); //微信文件夹也归到Camera分类中
        folderLabels.put("Download", R.string.label_file_chooser_folder_download);
        folderLabels.put("UCDownloads", R.string.label_file_chooser_folder_ucdownload);
        folderLabels.put("soldetra", R.string.label_file_chooser_folder_soldetra);
        folderLabels.put("soldetra_alpha", R.string.label_file_chooser_folder_soldetra_alpha);
        folderLabels.put("Pictures", R.string.label_file_chooser_folder_pictures);
        folderLabels.put("DCIM", R.string.label_file_chooser_folder_dcim);
        folderLabels.put("tencent", R.string.label_file_chooser_folder_tencent);
        folderLabels.put("qqmusic", R.string.label_file_chooser_folder_qqmusic);
        folderLabels.put("BaiduNetdisk", R.string.label_file_chooser_folder_baidunetdisk);
        folderLabels.put("Netease", R.string.label_file_chooser_folder_netease);
        folderLabels.put("MyU9disk", R.string.label_file_chooser_folder_u9Disk);
    }

    /**
     * Categories passed to the query helpers; getContentUri and buildSelection give special
     * handling only to Image, Video, Music, Document, Apk, Zip and Other.
     */
    public enum FileType {
        All,
        Camera,
        Image,
        Video,
        Music,
        Document,
        Apk,
        Zip,
        ImageVideo,
        Gallery,
        Other
    }
}
