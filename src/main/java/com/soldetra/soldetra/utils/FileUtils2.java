/*
 * Static helpers for the file manager: they classify files by extension or MIME type, map numeric
 * type codes to category codes, icons and open-intent MIME types, format sizes, durations and
 * resolutions, and move, rename, copy and search files on disk. Name collisions are handled by
 * getUniquePath and makeUniquePath, which the copy, move and migrate operations call before
 * writing a target. The extension table and the DCIM-based migrate paths are static state built
 * once when the class loads. Sorting goes through FileComparator, which orders by an order field,
 * then by type, then by pinyin-converted name or by modification time. The move, rename and copy
 * operations return early when MyApplication's app context is null.
 */
package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.DrawableRes;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class FileUtils2 {

    // extension -> category code
    private static Map<String, Integer> extensionTypes = new HashMap<>();
    static {
        // Keys are lowercase bare extensions with no dot. The is*File checks below look up their
        // whole argument as a key, so "docx" finds 501 while "report.docx" finds nothing.
        extensionTypes.put("doc", 501);
        extensionTypes.put("docx", 501);
        extensionTypes.put("ppt", 502);
        extensionTypes.put("pptx", 502);
        extensionTypes.put("xls", 503);
        extensionTypes.put("xlsx", 503);
        extensionTypes.put("txt", 500);
        extensionTypes.put("zip", 600);
        extensionTypes.put("rar", 600);
        extensionTypes.put("7z", 600);
        extensionTypes.put("apk", 601);
        extensionTypes.put("pdf", 504);
    }

    /**
     * These paths are assigned once in the static block below and stay fixed for the life of the
     * process.
     */
    private static final String dcimPath;
    public static final String migratePath;
    public static final String iosMigratePath;
    static {
        // This runs at class load, so the first use of FileUtils2 needs string resources reachable
        // through DisplayUtils. iosMigratePath nests one folder inside migratePath, which in turn
        // nests one folder inside DCIM.
        dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        migratePath = dcimPath + File.separator + DisplayUtils.getString(R.string.folder_migrate_text);
        iosMigratePath = migratePath + File.separator + DisplayUtils.getString(R.string.folder_migrate_ios_text);
    }

    /**
     * The whole name is lowercased before MimeTypes is asked, then matched by substring, so any
     * type containing "image" counts and a null type gives false. The video and audio checks below
     * work the same way. A null fileName throws from toLowerCase.
     */
    public static boolean isImageFile(String fileName) {
        String mimeType = MimeTypes.getInstance().getType(fileName.toLowerCase());
        return mimeType != null && mimeType.contains("image");
    }

    public static boolean isVideoFile(String fileName) {
        String mimeType = MimeTypes.getInstance().getType(fileName.toLowerCase());
        return mimeType != null && mimeType.contains("video");
    }

    public static boolean isAudioFile(String fileName) {
        String mimeType = MimeTypes.getInstance().getType(fileName.toLowerCase());
        return mimeType != null && mimeType.contains("audio");
    }

    /**
     * Unlike the MIME checks above, this method and the six after it look the lowercased argument
     * up directly in extensionTypes, so the caller must pass a bare extension such as DOCX. The
     * null check comes first so that a missing entry is never unboxed for the comparison.
     */
    public static boolean isDocumentFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 501;
    }

    public static boolean isPresentationFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 502;
    }

    public static boolean isSpreadsheetFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 503;
    }

    public static boolean isTextFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 500;
    }

    public static boolean isPdfFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 504;
    }

    public static boolean isArchiveFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 600;
    }

    public static boolean isApkFile(String fileName) {
        fileName = fileName.toLowerCase();
        return extensionTypes.get(fileName) != null && extensionTypes.get(fileName) == 601;
    }

    // maps the file's type code to its category code
    public static int getFileTypeCode(U9AbstractFile file) {
        // Any type code not listed below falls back to 101. Listed codes give the category codes
        // also used in extensionTypes; for example, type 84 gives 501, the value stored for doc
        // and docx.
        int property = 101;

        switch(file.getType()) {
            case 0:
                property = 100;
                break;
            case 84:
                property = 501;
                break;
            case 76:
                property = 200;
                break;
            case 148:
                property = 502;
                break;
            case 212:
                property = 503;
                break;
            case 140:
                property = 400;
                break;
            case 204:
                property = 300;
                break;
            case 276:
                property = 504;
                break;
            case 340:
                property = 500;
                break;
            case 28:
                property = 600;
                break;
            case 36:
                property = 601;
                break;
        }

        return property;
    }

    public static boolean isValidFileName(String fileName) {
        // Accepts one or more characters, none of which may be a backslash, slash, colon,
        // asterisk, question mark, double quote, angle bracket or pipe. An empty string fails
        // because of the +.
        return fileName.matches("[^\\\\\\/:\\*\\?\\\"<>\\|]+");
    }

    public static boolean isNameWithinLimit(String name) {
        // Counts bytes in the platform default charset (UTF-8 on Android), not characters. A name
        // of 100 three-byte characters is 300 bytes and so fails the 255 limit.
        return name.getBytes().length <= 255;
    }

    public static void sortFiles(List<? extends U9AbstractFile> list, int sortMode) {
        // Sorts the list in place. sortMode takes the values listed on FileComparator.sortMode2,
        // and any other value sorts by name ascending.
        Collections.sort(list, new FileComparator(sortMode));
    }

    public static String formatSize(long size) {
        // Each unit step divides by 1024 and keeps two decimals. For example, 1536 bytes is below
        // 1024*1024, so it prints 1.50KB. The bound 1024*1024*1024 still fits in an int, and any
        // size from there up is shown in GB.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String strSize = "";
        if(size < 1024) {
            strSize = decimalFormat.format((double) size) + "B";
        } else if(size < 1024 * 1024) {
            strSize = decimalFormat.format((double) size / 1024) + "KB";
        } else if(size < 1024 * 1024 * 1024) {
            strSize = decimalFormat.format((double) size / (1024 * 1024)) + "MB";
        } else {
            strSize = decimalFormat.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }

        return strSize;
    }

    public static String formatSizeShort(long size) {
        // Uses the same thresholds as formatSize but with one decimal and a space before the unit.
        // For example, 5,242,880 bytes becomes 5.0 MB.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String strSize = "";
        if(size < 1024) {
            strSize = decimalFormat.format((double) size) + " B";
        } else if(size < 1024 * 1024) {
            strSize = decimalFormat.format((double) size / 1024) + " KB";
        } else if(size < 1024 * 1024 * 1024) {
            strSize = decimalFormat.format((double) size / (1024 * 1024)) + " MB";
        } else {
            strSize = decimalFormat.format((double) size / (1024 * 1024 * 1024)) + " GB";
        }

        return strSize;
    }

    public static String getMimeType(U9File file) {
        // MimeTypeMap expects an extension without the dot and returns null when it has no
        // mapping.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getExtension());
    }

    public static String getDisplayPath(Context context, U9File file) {
        String path = file.getPath();
        // Every occurrence of FileStore.currentDir in the path is replaced by the disk label plus
        // a slash. Paths outside that directory come back unchanged.
        path = path.replace(FileStore.currentDir,
                context.getString(R.string.label_my_disk_name) + "/");
        return path;
    }

    public static String getModifiedTimeText(Context context, U9File file) {
        // The pattern comes from a string resource, so the date layout follows the app's
        // translations.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                context.getString(R.string.label_disk_file_details_modified_time), Locale.getDefault());

        return dateFormat.format(file.getLastModified());
    }

    public static String getFormattedFolderSize(U9File file) {
        // Walks the whole tree recursively through getDirectorySize on the calling thread, so a
        // large folder makes this call slow.
        File folder = new File(file.getPath());
        long size = getDirectorySize(folder);
        return formatSizeShort(size);
    }

    public static String getChildrenCountText(Context context, U9File file) {
        int fileCount = 0;
        int folderCount = 0;
        File f = new File(file.getPath());
        // A missing path or a plain file gives zero for both counts. listFiles can return null on
        // an I/O error, and the empty array stands in for that case.
        if(f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            for (File child : files != null ? files : new File[0]) {
                if(child.isDirectory()) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
        }

        // The resource string takes the file count first, then the folder count.
        return context.getString(R.string.label_disk_file_details_children, fileCount, folderCount);
    }

    public static String getMediaDurationText(U9File file) {
        // Audio shows minutes and seconds only, while other media also get an hours field. For
        // example, 3,725,000 ms prints as 01:02:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        if(!file.isAudio()) {
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        }

        // The duration is formatted as if it were a moment after the epoch, so the formatter's
        // zone is set away from the device default to keep a local offset from shifting the hours.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));

        // The player is released in finally on every path. If setDataSource or prepare throws an
        // IOException, duration stays 0 and the text reads as zero time.
        MediaPlayer player = new MediaPlayer();
        int duration = 0;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }

        return dateFormat.format(new Date(duration));
    }

    public static String getImageResolutionText(U9File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only reads the image header into options and
        // allocates no bitmap.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        String resolutionText = width + " X " + height;
        // A failed decode leaves a non-positive width or height, and either one falls back to the
        // localized unknown label.
        if(width < 1 || height < 1) {
            resolutionText = MyApplication.getAppContext().getString(R.string.label_common_unknown);
        }

        return resolutionText;
    }

    public static String getUniquePath(String path) {
        // Uses the localized copy suffix as the first candidate; makeUniquePath does the
        // numbering.
        return makeUniquePath(path, MyApplication.getAppContext().getString(R.string.label_disk_file_copy_name_suffix));
    }

    /**
     * Returns the path unchanged when nothing exists there. Otherwise it inserts indexSuffix
     * before the extension and, if that name is also taken, appends " (n)" counting from 1. With
     * suffix " copy", and a.txt, a copy.txt and a copy (1).txt all taken, the result is a copy
     * (2).txt.
     */
    public static String makeUniquePath(String path, String indexSuffix) {
        File f = new File(path);
        if(f.exists()) {
            String name = path;
            String ext = "";
            // A dot counts as the start of an extension only if it comes after the last separator.
            // So in /dir.v2/file the whole path stays as the name and ext stays empty.
            if(path.lastIndexOf(".") > path.lastIndexOf(File.separator)) {
                name = path.substring(0, path.lastIndexOf("."));
                ext = path.substring(path.lastIndexOf("."));
            }
            int index = 0;
            StringBuilder pathBuilder = new StringBuilder(name);
            pathBuilder.append(indexSuffix);

            String filePath = pathBuilder.toString() + ext;
            f = new File(filePath);
            while(f.exists()) {
                index++;
                filePath = pathBuilder.toString() + getIndexSuffix(index) + ext;
                f = new File(filePath);
            }

            // The result is rebuilt from pathBuilder, which still holds name plus indexSuffix, so
            // it equals the last filePath tried in the loop.
            if(index == 0) {
                pathBuilder.append(ext);
            } else {
                pathBuilder.append(getIndexSuffix(index)).append(ext);
            }

            return pathBuilder.toString();
        }

        return path;
    }

    private static String getIndexSuffix(int index) {
        return " (" + index + ")";
    }

    public static Uri getFileUri(Context context, File file) {
        // getUriForFile needs a FileProvider registered under this authority, whose configured
        // paths cover the file; otherwise it throws.
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileProvider",
                new File(file.getPath()));
    }

    public static Intent createOpenFileIntent(Context context, U9AbstractFile file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;

        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.N) {
            uri = getFileUri(context, new File(file.getPath()));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(file.getPath()));
        }

        switch (file.getType()) {
            case 28:
                intent.setDataAndType(uri, "application/zip");
                break;
            case 84:
                intent.setDataAndType(uri, "application/msword");
                break;
            case 212:
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                break;
            case 76:
                intent.setDataAndType(uri, "image/*");
                break;
            case 148:
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                break;
            case 140:
                intent.setDataAndType(uri, "audio/*");
                break;
            case 340:
                intent.setDataAndType(uri, "text/plain");
                break;
            case 36:
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                break;
            case 276:
                intent.setDataAndType(uri, "application/pdf");
                break;
            case 204:
                intent.setDataAndType(uri, "video/*");
                break;
            default:
                // The extension is taken from the bare file name rather than the full path.
                String fileName = new File(file.getPath()).getName();
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(fileName));
                if(mimeType == null) {
                    mimeType = "*/*";
                }
                intent.setDataAndType(uri, mimeType);
                break;
        }

        // Wrapping the intent in a chooser makes the user pick the target app each time.
        return Intent.createChooser(intent, context.getString(R.string.msg_disk_file_share_to));
    }

    public static void scanMediaFile(String filePath) {
        // Adds the path to the media store on a new thread so the caller does not wait for it.
        MediaScanThread scanThread = new MediaScanThread(filePath);
        scanThread.start();
    }

    private static class MediaScanThread extends Thread {

        private String filePath;

        MediaScanThread(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // If the app context is not available, the scan is skipped without any report.
            Context context = MyApplication.getAppContext();
            if(context != null) {
                MediaFileUtils.addToMediaStore(context, filePath);
            }
        }
    }

    /**
     * Compares paths as File normalizes them, removing repeated and trailing separators but not
     * resolving dots or links. So a/b and a/b/ match, while a/./b and a/b do not.
     */
    public static boolean isSamePath(String path1, String path2) {
        if(path1 == null || path2 == null) {
            return false;
        }

        File f1 = new File(path1);
        File f2 = new File(path2);
        String path1Real = f1.getPath();
        String path2Real = f2.getPath();

        return path1Real.contentEquals(path2Real);
    }

    /**
     * True only for a strict descendant: the same path gives false. The child's parent must equal
     * parent, or extend it with a slash at the next character. So /a/b/c/d is under /a/b, while
     * /a/bc/x is not.
     */
    public static boolean isSubPath(String child, String parent) {
        if(child == null || parent == null) {
            return false;
        }

        File f1 = new File(child);
        File f2 = new File(parent);
        String childRealPath = f1.getPath();
        String parentRealPath = f2.getPath();

        if(childRealPath.contentEquals(parentRealPath)) {
            return false;
        }

        String childParentPath = f1.getParent();

        if(childParentPath != null && childParentPath.startsWith(parentRealPath)) {
            if(childParentPath.contentEquals(parentRealPath)) {
                return true;
            } else {
                // startsWith holds and the strings differ, so childParentPath is longer and the
                // character at parentRealPath.length() exists.
                int pathLength = parentRealPath.length();
                char identifier = childParentPath.charAt(pathLength);

                return identifier == '/';
            }
        }

        return false;
    }

    public static long getExternalTotalSize() {
        return getTotalSpace(Environment.getExternalStorageDirectory());
    }

    public static long getTotalSpace(File file) {
        return getTotalSpaceOfPath(file.getPath());
    }

    /**
     * Returns 0 when primary external storage is neither mounted nor mounted read-only, even if
     * path lies elsewhere. Blocks times block size gives bytes. The long getters exist only after
     * JELLY_BEAN_MR2, and the older int values are widened first so the product is computed in
     * long.
     */
    public static long getTotalSpaceOfPath(String path) {
        long result = 0;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            StatFs statFs = new StatFs(path);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            } else {
                result = (long) statFs.getBlockCount() * statFs.getBlockSize();
            }
        }

        return result;
    }

    public static long getExternalAvailableSize() {
        return getAvailableSpace(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableSpace(File file) {
        return getAvailableSpaceOfPath(file.getPath());
    }

    public static long getAvailableSpaceOfPath(String path) {
        long result = 0;
        String state = Environment.getExternalStorageState();

        // Uses the same mount check and API split as getTotalSpaceOfPath, but counts the blocks
        // available to the app rather than all blocks.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            StatFs statFs = new StatFs(path);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } else {
                result = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
        }

        return result;
    }

    public static long getExternalUsedSize() {
        // Two separate StatFs reads are made, so the result is a snapshot. When storage is
        // unmounted both reads are 0, and so is the result.
        return getExternalTotalSize() - getExternalAvailableSize();
    }

    /**
     * A file returns its length. A directory sums its children recursively, and one whose listing
     * fails (listFiles returns null) counts as 0.
     */
    public static long getDirectorySize(File directory) {
        if(directory.isFile()) {
            return directory.length();
        }

        File[] files = directory.listFiles();
        long totalSize = 0;
        if(files != null) {
            for(File f : files) {
                totalSize += getDirectorySize(f);
            }
        }

        return totalSize;
    }

    /**
     * For a file whose newName has a dot, the part from the last dot on is held aside as ext and
     * rejoined before getUniquePath, which places the copy suffix before it. Directories keep the
     * whole name. Returns the moved File, or null when there is no context, the source is missing,
     * or renameTo fails; renameTo may fail across file systems.
     */
    public static File moveWithUniqueName(String srcPath, String targetDir, String newName) {
        if(MyApplication.getAppContext() == null) {
            return null;
        }

        File srcFile = new File(srcPath);
        if(!srcFile.exists()) {
            return null;
        }

        String ext = "";
        if(srcFile.isFile() && newName.contains(".")) {
            ext = newName.substring(newName.lastIndexOf("."));
            newName = newName.substring(0, newName.lastIndexOf("."));
        }
        String targetPath = getUniquePath(new File(targetDir, newName + ext).getPath());
        File targetFile = new File(targetPath);
        if(srcFile.renameTo(targetFile)) {
            return targetFile;
        }

        return null;
    }

    /**
     * For a file, the old extension is appended to newName, so newName is expected to carry none.
     * A name that is taken gets the copy suffix again on each pass, giving "a copy", then "a copy
     * copy". Renaming to the current name counts as taken, because the file itself exists.
     */
    public static boolean renameFile(String path, String newName) {
        Context context = MyApplication.getAppContext();
        if(context == null) {
            return false;
        }

        File file = new File(path);
        String ext = "";
        // Directories and names without a dot get no extension, so a folder named x.y renamed to z
        // becomes plain z.
        if(file.getName().contains(".") && file.isFile()) {
            ext = file.getName().substring(file.getName().lastIndexOf("."));
        }

        // keep appending the copy suffix until the name is free
        File targetFile = new File(file.getParent() + File.separator + newName + ext);
        while(targetFile.exists()) {
            newName = newName + context.getString(R.string.label_disk_file_copy_name_suffix);
            targetFile = new File(file.getParent() + File.separator + newName + ext);
        }

        // Scanning and the label-path update in the database run only after a successful rename,
        // so a failure leaves both untouched.
        boolean renamed = file.renameTo(targetFile);
        if(renamed) {
            FileQueryManager.getInstance().scanPaths(new String[]{targetFile.getPath()});
            DbManager.getInstance().updateLabelFilePath(path, targetFile.getPath());
        }

        return renamed;
    }

    /**
     * Refuses a move to the same path or into the file's own subtree. Otherwise the target name is
     * made unique and renameTo does the move, so any rename failure returns false.
     */
    public static boolean moveFile(String path, String targetDir) {
        if(MyApplication.getAppContext() == null) {
            return false;
        }

        File file = new File(path);
        String targetPath = targetDir + File.separator + file.getName();
        if(isSamePath(path, targetPath)) {
            return false;
        }
        // isSubPath(targetPath, path) is true when targetDir is path itself or lies under it,
        // which would place a folder inside itself.
        if(isSubPath(targetPath, path)) {
            return false;
        }

        String uniquePath = getUniquePath(targetPath);
        return file.renameTo(new File(uniquePath));
    }

    /**
     * Creates targetDir if it is missing, but fails if it is an existing file. Single files are
     * copied under a unique name and then registered in the media store. Directories go to
     * copyDirectory, which calls back into this method for each child.
     */
    public static boolean copyFile(String srcPath, String targetDir) {
        Context context = MyApplication.getAppContext();
        if(context == null) {
            return false;
        }

        File srcFile = new File(srcPath);
        if(!srcFile.exists()) {
            return false;
        }

        File dir = new File(targetDir);
        if(dir.exists() && dir.isFile()) {
            return false;
        }
        if(!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        // never copy into itself or into one of its own subfolders
        if(!isSubPath(targetDir, srcPath) && !isSamePath(targetDir, srcPath)) {
            boolean copied;
            if(srcFile.isDirectory()) {
                copied = copyDirectory(srcPath, targetDir);
            } else {
                String targetPath = getUniquePath(dir.getPath() + File.separator + srcFile.getName());
                File targetFile = new File(targetPath);
                copied = FileStore.copyFile(srcFile, targetFile);
                if(copied) {
                    MediaFileUtils.addToMediaStore(context, targetFile.getPath());
                }
            }
            return copied;
        }

        return false;
    }

    /**
     * Makes a uniquely named copy of srcDir inside targetDir and copies each child into it through
     * copyFile. It returns true once the new folder exists, whatever the children's results. It
     * returns false if the children cannot be listed or the folder cannot be created.
     */
    private static boolean copyDirectory(String srcPath, String targetDir) {
        File srcDir = new File(srcPath);
        if(srcDir.exists() && srcDir.isDirectory()) {
            File dir = new File(targetDir);
            if(dir.exists() && dir.isFile()) {
                return false;
            }
            if(!dir.exists() && !dir.mkdirs()) {
                return false;
            }

            File[] children = srcDir.listFiles();
            if(children == null) {
                return false;
            }

            // mkdirs returns false if the chosen path came into existence after getUniquePath
            // checked it, and that ends the copy.
            String newDirPath = getUniquePath(dir.getAbsolutePath() + File.separator + srcDir.getName());
            File newDir = new File(newDirPath);
            if(!newDir.mkdirs()) {
                return false;
            }

            for(File child : children) {
                copyFile(child.getAbsolutePath(), newDir.getAbsolutePath());
            }
            return true;
        }

        return false;
    }

    /**
     * Matches a case-sensitive substring of names only and returns paths in listing order. When
     * recursive, a matching directory is listed before its own matches. A null or empty keyword,
     * or a path that is not a directory, gives an empty list.
     */
    public static List<String> searchFiles(String dirPath, String keyword, boolean recursive) {
        List<String> result = new ArrayList<>();
        File dir = new File(dirPath);
        if(dir.exists() && dir.isDirectory()) {
            if(keyword != null && keyword.length() != 0) {
                File[] files = dir.listFiles();
                for(File f : files != null ? files : new File[0]) {
                    if(f.getName().contains(keyword)) {
                        result.add(f.getPath());
                    }
                    if(recursive && f.isDirectory()) {
                        result.addAll(searchFiles(f.getPath(), keyword, true));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the text after the last dot of the final name, without the dot. No dot, or a leading
     * dot as in .bashrc (dotIndex 0), gives an empty string, and a.tar.gz gives gz.
     */
    public static String getExtension(String path) {
        File file = new File(path);
        String ext = "";
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if(dotIndex > 0) {
            ext = name.substring(dotIndex + 1);
        }

        return ext;
    }

    @DrawableRes
    public static int getIconRes(U9AbstractFile file) {
        // A favorite of any type other than 1 takes the icon of the item it points at, through a
        // U9File built from its path. A type 1 favorite shows a full or empty favorite icon
        // depending on its size.
        if(file instanceof U9Favorite) {
            U9Favorite favorite = (U9Favorite) file;
            if(favorite.getFavoriteType() != 1) {
                return getIconRes(new U9File(favorite.getItemPath()));
            }
            if(favorite.getSize() > 0) {
                return R.drawable.icon_file_favorite;
            }
            return R.drawable.icon_file_favorite_empty;
        }

        if(file instanceof U9VirtualFolder) {
            // Virtual folders get 0, which is not a valid drawable resource id.
            return 0;
        }

        switch (file.getType()) {
            case 0:
                // For folders, getSize is used as a fill test: any positive value shows the filled
                // folder icon.
                if(file.getSize() > 0) {
                    return R.drawable.icon_file_folder;
                }
                return R.drawable.icon_file_folder_empty;
            case 28:
                return R.drawable.icon_file_zip;
            case 36:
                return R.drawable.icon_file_apk;
            case 76:
                return R.drawable.icon_file_image;
            case 84:
                return R.drawable.icon_file_word;
            case 140:
                return R.drawable.icon_file_music;
            case 148:
                return R.drawable.icon_file_ppt;
            case 204:
                return R.drawable.icon_file_video;
            case 212:
                return R.drawable.icon_file_excel;
            case 276:
                return R.drawable.icon_file_pdf;
            case 340:
                return R.drawable.icon_file_txt;
            default:
                return R.drawable.icon_file_unknown;
        }
    }

    /**
     * An empty or null remotePath puts the file in iosMigratePath; otherwise remotePath becomes a
     * subfolder of migratePath. The folder is created through FileUtils, then the target name is
     * made unique, the file is renamed to it and the new path is scanned. No result is returned.
     */
    public static void moveToMigrateFolder(File file, String remotePath, String newName) {
        String targetDir;

        if (TextUtils.isEmpty(remotePath)) {
            targetDir = FileUtils2.iosMigratePath;
        } else {
            targetDir = FileUtils2.migratePath + File.separator + remotePath;
        }
        FileUtils.createDirectory(targetDir);
        targetDir = targetDir + File.separator + newName;
        targetDir = FileUtils2.getUniquePath(targetDir);
        FileUtils.renameFile(file.getPath(), targetDir);
        FileQueryManager.getInstance().scanPath(targetDir);
    }

    /**
     * Tries itemName, then itemName(1), itemName(2) and so on, and adds the first free name to
     * items, which changes the caller's list. With a and a(1) present, the result is a(2). This
     * format has no space before the bracket, unlike the " (n)" used for paths.
     */
    public static String addUniqueName(List<String> items, String itemName) {
        int index = 1;
        String newName = itemName;
        while (items.contains(newName)) {
            newName = itemName + String.format(Locale.getDefault(), "(%d)", index++);
            if(!items.contains(newName)) {
                break;
            }
        }
        items.add(newName);

        return newName;
    }

    @DrawableRes
    public static int getLargeIconRes(int fileType) {
        int iconRes;
        switch (fileType) {
            case 0:
                iconRes = R.drawable.icon_file_folder;
                break;
            case 84:
                iconRes = R.drawable.icon_file_word_large;
                break;
            case 76:
                iconRes = R.drawable.icon_file_image_large;
                break;
            case 148:
                iconRes = R.drawable.icon_file_ppt_large;
                break;
            case 212:
                iconRes = R.drawable.icon_file_excel_large;
                break;
            case 204:
                iconRes = R.drawable.icon_file_video_large;
                break;
            case 140:
                iconRes = R.drawable.icon_file_music_large;
                break;
            case 340:
                iconRes = R.drawable.icon_file_txt_large;
                break;
            case 28:
                iconRes = R.drawable.icon_file_zip_large;
                break;
            case 36:
                iconRes = R.drawable.icon_file_apk_large;
                break;
            case 276:
                iconRes = R.drawable.icon_file_pdf_large;
                break;
            default:
                iconRes = R.drawable.icon_file_unknown_large;
                break;
        }

        return iconRes;
    }

    @DrawableRes
    public static int getIconResByType(int type, long childrenCount) {
        int iconRes;
        switch (type) {
            case 0:
                if(childrenCount > 0) {
                    iconRes = R.drawable.icon_file_folder;
                } else {
                    iconRes = R.drawable.icon_file_folder_empty;
                }
                break;
            case 84:
                iconRes = R.drawable.icon_file_word;
                break;
            case 76:
                iconRes = R.drawable.icon_file_image;
                break;
            case 148:
                iconRes = R.drawable.icon_file_ppt;
                break;
            case 212:
                iconRes = R.drawable.icon_file_excel;
                break;
            case 204:
                iconRes = R.drawable.icon_file_video;
                break;
            case 140:
                iconRes = R.drawable.icon_file_music;
                break;
            case 340:
                iconRes = R.drawable.icon_file_txt;
                break;
            case 28:
                iconRes = R.drawable.icon_file_zip;
                break;
            case 36:
                iconRes = R.drawable.icon_file_apk;
                break;
            case 276:
                iconRes = R.drawable.icon_file_pdf;
                break;
            default:
                iconRes = R.drawable.icon_file_unknown;
                break;
        }

        return iconRes;
    }

    /**
     * A raw Comparator: compare casts both arguments to U9AbstractFile and throws
     * ClassCastException for anything else.
     */
    public static class FileComparator implements Comparator {

        /**
         * A shared pinyin output format: toneless, lowercase, with ü written as the Unicode
         * character. Chinese names therefore sort by their romanized spelling.
         */
        private static HanyuPinyinOutputFormat sortMode = new HanyuPinyinOutputFormat();
        static {
            sortMode.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            sortMode.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            sortMode.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        }

        // 1: time descending, 2: time ascending, 3: name ascending, 4: name descending
        private int sortMode2 = 3;

        @Override
        public int compare(Object o1, Object o2) {
            return compareFiles((U9AbstractFile) o1, (U9AbstractFile) o2);
        }

        public FileComparator() {
            super();
            this.sortMode2 = 3;
        }

        public FileComparator(int sortMode) {
            super();
            this.sortMode2 = sortMode;
        }

        /**
         * Nulls sort first, then a higher getOrder sorts earlier, then an unknown-type entry sorts
         * before a file. Remaining ties go by sortMode2: names are compared after lowercasing and
         * pinyin conversion, and times as boxed Long values.
         */
        public int compareFiles(U9AbstractFile f1, U9AbstractFile f2) {
            if(f1 == null && f2 == null) {
                return 0;
            } else if(f1 == null) {
                return -1;
            } else if(f2 == null) {
                return 1;
            } else {
                if(f1.getOrder() > f2.getOrder()) {
                    return -1;
                } else if(f1.getOrder() < f2.getOrder()) {
                    return 1;
                }
            }

            if(f1.isUnknownType() && f2.isFile()) {
                return -1;
            } else if(f1.isFile() && f2.isUnknownType()) {
                return 1;
            }

            Long modified1 = f1.getLastModified();
            Long modified2 = f2.getLastModified();
            String displayName1 = f1.getName().toLowerCase();
            String displayName2 = f2.getName().toLowerCase();
            // Both names are converted on every comparison, so sorting n items does this work
            // about n log n times.
            displayName1 = toPinyin(displayName1);
            displayName2 = toPinyin(displayName2);
            if (f1.isFile() && f1.isFile()) {
                switch (sortMode2) {
                    case 3:
                        return displayName1.compareTo(displayName2);
                    case 4:
                        return -displayName1.compareTo(displayName2);
                    case 2:
                        return modified1.compareTo(modified2);
                    case 1:
                        return -modified1.compareTo(modified2);
                    default:
                        return displayName1.compareTo(displayName2);
                }
            }

            switch (sortMode2) {
                case 3:
                    return displayName1.compareTo(displayName2);
                case 4:
                    return -displayName1.compareTo(displayName2);
                case 2:
                    return modified1.compareTo(modified2);
                case 1:
                    return -modified1.compareTo(modified2);
                default:
                    return displayName1.compareTo(displayName2);
            }
        }

        /**
         * Converts Chinese characters to pinyin syllables separated by spaces, and the true
         * argument keeps other characters as they are. Null, empty input or a format error gives
         * an empty string, which sorts before every non-empty name.
         */
        private String toPinyin(String src) {
            String dst;
            if (src != null && !"".equals(src)) {
                try {
                    dst = PinyinHelper.toHanYuPinyinString(src, sortMode, " ", true);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    dst = "";
                    e.printStackTrace();
                }
            } else {
                dst = "";
            }

            return dst;
        }
    }

    /**
     * Returns an empty string when the app context is not available, so callers joining paths onto
     * it must check for that.
     */
    public static String getCacheDirPath() {
        String dirPath = "";
        Context context = MyApplication.getAppContext();
        if(context != null) {
            dirPath = context.getCacheDir().getAbsolutePath();
        }

        return dirPath;
    }

    /**
     * Returns the hex MD5 of path and name joined with no separator, so ("a/b", "c") and ("a/",
     * "bc") give the same input bytes.
     */
    public static String hashOf(String path, String name) {
        return CryptoUtils.md5Hex((path + name).getBytes());
    }

    /**
     * Inserts one separator without checking the parts, so "a/" and "b" give "a//b".
     */
    public static String joinPath(String dir, String file) {
        return dir + File.separator + file;
    }
}
