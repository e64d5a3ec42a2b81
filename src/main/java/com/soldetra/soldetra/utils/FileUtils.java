package com.soldetra.soldetra.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Pair;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File operations on paths: folders, moves, text files, APK files and the recycle bin.
 * <p>
 * The recycle bin lives in {@link #getRecycleRootPath()}. Each deleted item gets its own folder
 * there, named by the time of deletion in milliseconds; the folder holds the item under its own
 * name and a file {@value #ORIGIN_FILE} with the path it came from. Items are kept
 * {@value #RECYCLE_KEEP_DAYS} days. A folder whose item was restored or deleted keeps only that
 * file until {@link #clearExpiredRecycleItems()} removes it.
 */
public class FileUtils {

    private static final String RECYCLE_FOLDER_NAME = "users" + File.separator + "recycle";
    private static final String ORIGIN_FILE = ".origin";
    private static final int RECYCLE_KEEP_DAYS = 30;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Creates the folder and any missing parents. True when the folder exists afterwards.
     */
    public static boolean createDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteRecursively(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // A symbolic link is deleted itself; the folder it points to is left alone.
        File[] children = isSymbolicLink(file) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            File inCanonicalParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Moves the file or folder at fromPath to the full path toPath, creating toPath's parent
     * folders. When a plain rename is not possible (another volume), a file is copied and the
     * source deleted.
     */
    public static boolean renameFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        createDirectory(to.getParent());
        if (from.renameTo(to)) {
            return true;
        }
        if (from.isFile() && FileStore.copyFile(from, to)) {
            from.delete();
            return true;
        }
        return false;
    }

    /**
     * Copies the file to dir/name, creating dir and replacing any file of that name there.
     */
    public static boolean copyFileToDirectory(String srcPath, String dir, String name) {
        if (srcPath == null || !new File(srcPath).isFile() || !createDirectory(dir)) {
            return false;
        }
        return FileStore.copyFile(new File(srcPath), new File(dir, name));
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeInput(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file's content and creating its folder if needed.
     */
    public static boolean overwriteTextFile(String path, String text) {
        File file = new File(path);
        createDirectory(file.getParent());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeOutput(out);
        }
    }

    /**
     * The detail line of a list row: size and modified time for a file ("1.5 KB  2024-05-01
     * 10:20"), the modified time alone for a folder.
     */
    public static CharSequence getFileDetails(U9AbstractFile file) {
        SimpleDateFormat format = new SimpleDateFormat(
                DisplayUtils.getString(R.string.label_disk_file_details_modified_time), Locale.getDefault());
        String time = format.format(new Date(file.getLastModified()));
        if (!file.isFile()) {
            return time;
        }
        return FileUtils2.formatSizeShort(file.getSize()) + "  " + time;
    }

    /**
     * The file path behind a URI from a picker or the gallery, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (parts.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg" is on the primary external storage
                return "primary".equalsIgnoreCase(parts[0])
                        ? Environment.getExternalStorageDirectory() + File.separator + parts[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri;
                if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(parts[1])));
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The installed APK of this app.
     */
    public static String getApkSourcePath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * An intent that installs the APK at the path, or null when there is no such file.
     */
    public static Intent getApkInstallIntent(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUtils2.getFileUri(context, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Deletes the downloaded update (Download/u9disk.apk), so a new download does not clash
     * with it.
     */
    public static boolean deleteUpdateApk() {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "u9disk.apk");
        return !apk.exists() || apk.delete();
    }

    /**
     * The recycle bin's folder, relative to /.U9Disk.
     */
    public static String getRecycleFolderName() {
        return RECYCLE_FOLDER_NAME;
    }

    public static String getRecycleRootPath() {
        return MyBaseFragmentActivity.ROOT_DIR + RECYCLE_FOLDER_NAME;
    }

    /**
     * Moves the file or folder into the recycle bin. False when it is missing or cannot be moved
     * there (for example from another volume).
     */
    public static synchronized boolean moveToRecycle(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        long time = System.currentTimeMillis();
        File itemDir = new File(getRecycleRootPath(), String.valueOf(time));
        while (itemDir.exists()) {
            itemDir = new File(getRecycleRootPath(), String.valueOf(++time));
        }
        if (!itemDir.mkdirs()) {
            return false;
        }
        if (!overwriteTextFile(new File(itemDir, ORIGIN_FILE).getPath(), file.getAbsolutePath())
                || !file.renameTo(new File(itemDir, file.getName()))) {
            deleteRecursively(itemDir);
            return false;
        }
        return true;
    }

    /**
     * Every item in the recycle bin, as its path there and the whole days since it was deleted.
     */
    public static List<Pair<String, Integer>> listRecycleItems() {
        List<Pair<String, Integer>> items = new ArrayList<>();
        File[] itemDirs = new File(getRecycleRootPath()).listFiles();
        if (itemDirs == null) {
            return items;
        }
        long now = System.currentTimeMillis();
        for (File itemDir : itemDirs) {
            File item = getRecycleItem(itemDir);
            long deletedAt = getDeletedTime(itemDir);
            if (item != null && deletedAt >= 0) {
                items.add(new Pair<>(item.getPath(), (int) ((now - deletedAt) / DAY_MILLIS)));
            }
        }
        return items;
    }

    /**
     * The path an item of the recycle bin was deleted from, or, once restored, the path it was
     * restored to. Null when the path is not in the recycle bin.
     */
    public static String getRecycledPath(String recyclePath) {
        File origin = new File(new File(recyclePath).getParentFile(), ORIGIN_FILE);
        return origin.isFile() ? readTextFile(origin.getPath()) : null;
    }

    /**
     * Moves an item of the recycle bin back to where it was deleted from. If that name has been
     * taken in the meantime, it gets the copy suffix; the origin note then records the new path.
     */
    public static synchronized boolean restoreFromRecycle(String recyclePath) {
        File item = new File(recyclePath);
        String originalPath = getRecycledPath(recyclePath);
        if (!item.exists() || originalPath == null) {
            return false;
        }
        String target = FileUtils2.getUniquePath(originalPath);
        if (!renameFile(item.getPath(), target)) {
            return false;
        }
        overwriteTextFile(new File(item.getParentFile(), ORIGIN_FILE).getPath(), target);
        return true;
    }

    /**
     * Deletes the items kept longer than the limit, and the leftovers of items already deleted.
     */
    public static synchronized void clearExpiredRecycleItems() {
        File[] itemDirs = new File(getRecycleRootPath()).listFiles();
        if (itemDirs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File itemDir : itemDirs) {
            long deletedAt = getDeletedTime(itemDir);
            if (deletedAt < 0) {
                continue;
            }
            if (getRecycleItem(itemDir) == null || now - deletedAt >= RECYCLE_KEEP_DAYS * DAY_MILLIS) {
                deleteRecursively(itemDir);
            }
        }
    }

    private static long getDeletedTime(File itemDir) {
        try {
            return itemDir.isDirectory() ? Long.parseLong(itemDir.getName()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static File getRecycleItem(File itemDir) {
        File[] children = itemDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!ORIGIN_FILE.equals(child.getName())) {
                    return child;
                }
            }
        }
        return null;
    }
}
