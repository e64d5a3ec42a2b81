/*
 * Static helpers that list, copy, move, delete and rename files. Paths on a removable SD card go
 * through SdCardFileHelper's DocumentFile operations, and other paths go through java.io.File,
 * FileStore and FileUtils2. Copies and moves run on the AppConfig executor and report through a
 * CopyCallback; moveFiles and copyFilesWithProgress both pass through dispatchCopy, which hands
 * off to copyFiles when neither the first source nor the target directory is on the SD card. A
 * caller-owned StringBuilder acts as a stop flag: once its text equals "01", the SD-card loop
 * returns without calling onFinished. A static main-thread handler forwards message codes to a
 * weakly held ProgressListener until recycle() clears both.
 */
package com.soldetra.soldetra.sharefiles.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.SdCardFileHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileShareTasks {
    /**
     * Public and static so any thread can post to it; it is built on the main looper, so
     * listener.update always runs on the UI thread. recycle() sets it to null, and nothing in this
     * class creates it again.
     */
    public static FileShareTasks.UiHandler handler = new FileShareTasks.UiHandler();
    /**
     * Held weakly so a registered screen can still be collected; only the listener from the last
     * setListener call is kept.
     */
    private static WeakReference<FileShareTasks.ProgressListener> listenerRef;

    public FileShareTasks() {
    }

    public static void setListener(FileShareTasks.ProgressListener listener) {
        listenerRef = new WeakReference<FileShareTasks.ProgressListener>(listener);
    }

    public static void recycle() {
        if (handler != null) {
            // Pending messages are removed before the reference is dropped, so nothing queued
            // earlier reaches the listener afterwards.
            handler.removeCallbacksAndMessages((Object)null);
            handler = null;
        }

        listenerRef = null;
    }

    /**
     * Adds only the direct children that FileStore.isHidden rejects, in the order listFiles()
     * returns them; nested directories are not entered.
     */
    public static void collectVisibleFiles(List<File> target, String singlePath) {
        File[] children;
        int count = (children = (new File(singlePath)).listFiles()).length;

        for(int i = 0; i < count; ++i) {
            File f = children[i];
            if(!FileStore.isHidden(f.getPath())) {
                target.add(f);
            }
        }

    }

    /**
     * Adds every direct child, hidden ones included, in listFiles() order.
     */
    public static void collectAllFiles(List<File> target, String singlePath) {
        Collections.addAll(target, (new File(singlePath)).listFiles());
    }

    /**
     * Depth-first pre-order walk: a path is added before its children. Each descendant is tested
     * by FileStore.isHidden on its own path, so a child can be added even when its parent
     * directory was left out.
     */
    public static void collectVisibleRecursive(List<File> target, String singlePath) {
        File f = new File(singlePath);
        if(!FileStore.isHidden(singlePath)) {
            target.add(f);
        }

        if(!f.isDirectory()) {
            return;
        }

        File[] children;
        // A null from listFiles(), such as for an unreadable directory, counts as zero children
        // and ends the recursion at that node.
        int count = (children = f.listFiles()) == null ? 0 : children.length;

        for(int i = 0; i < count; ++i) {
            File sub = children[i];
            collectVisibleRecursive(target, sub.getPath());
        }

    }

    /**
     * Same pre-order walk as collectVisibleRecursive but with no hidden filter; the base path is
     * added before isDirectory() is checked, so a plain file or a missing path still yields one
     * entry.
     */
    public static void collectAllRecursive(List<File> target, String base) {
        File baseFile = new File(base);
        target.add(baseFile);
        if(!baseFile.isDirectory()) {
            return;
        }

        File[] children;
        int count = (children = baseFile.listFiles()) == null ? 0 : children.length;

        for(int i = 0; i < count; ++i) {
            File f = children[i];
            collectAllRecursive(target, f.getPath());
        }
    }

    /**
     * Keeps only the FileUtils2.searchFiles results that still exist when checked, so paths
     * removed since the search are dropped.
     */
    public static List<File> listExistingFiles(String dir, String prefix) {
        List recentPaths = FileUtils2.searchFiles(dir, prefix, true);
        ArrayList files = new ArrayList();
        Iterator iterator = recentPaths.iterator();

        while(iterator.hasNext()) {
            String path = (String)iterator.next();
            File file = new File(path);
            if(file.exists()) {
                files.add(file);
            }
        }

        return files;
    }

    /**
     * Runs entirely on the AppConfig executor, so both callbacks arrive on a worker thread.
     * onProgress gets the count of items handled so far, not bytes, and onFinished gets the
     * success and fail counts plus the map of renamed targets.
     */
    public static void copyFiles(final List<String> files, final String targetDir, final FileShareTasks.CopyCallback callback) {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap pathMap = new HashMap();
                int success = 0;
                int fail = 0;
                Iterator iterator = files.iterator();

                while(iterator.hasNext()) {
                    String path = (String)iterator.next();
                    boolean success1 = false;
                    boolean copied = false;
                    // Resolved for every path, even one that does not exist, so pathMap can gain
                    // an entry for a source that then fails.
                    String target = resolveTargetPath(path, targetDir, pathMap);
                    File file = new File(path);
                    if(file.exists()) {
                        // For a regular file, FileStore.moveTo is given the target directory
                        // itself; for a directory, it is given the collision-free path from
                        // resolveTargetPath. The isFile result is passed along as moveTo's first
                        // argument.
                        copied = file.isFile();
                        if(copied) {
                            target = targetDir;
                        }

                        // A missing source skips this call, leaves success1 false and is counted
                        // as a failure.
                        success1 = FileStore.moveTo(copied, file, target);
                    }

                    if(success1 && copied) {
                        String desc = file.getName();
                        FileUtils2.joinPath(targetDir, desc);
                    }

                    if(success1) {
                        ++success;
                    } else {
                        ++fail;
                    }

                    // Success plus fail so far, so the last call equals files.size().
                    callback.onProgress(success + fail);
                }

                callback.onFinished(success, fail, pathMap);
            }
        });
    }

    /**
     * Builds targetDir/name and asks FileUtils2.getUniquePath for a free variant. Only when that
     * differs from the plain path is source → target stored in pathMap, so the map lists just the
     * renamed items. For example, copying /x/a.txt into /d when /d/a.txt exists records /x/a.txt →
     * the path getUniquePath returned.
     */
    private static String resolveTargetPath(String path, String targetDir, HashMap<String, String> pathMap) {
        File file = new File(path);
        String fullPath = targetDir + File.separator + file.getName();
        String targetPath = FileUtils2.getUniquePath(fullPath);
        if(!TextUtils.equals(targetPath, fullPath)) {
            pathMap.put(path, targetPath);
        }

        return targetPath;
    }

    /**
     * Deletes each source after its SD-card copy completes, where dispatchCopy's SD-card loop
     * handles it.
     */
    public static void moveFiles(StringBuilder status, List<String> files, String targetDir, FileShareTasks.CopyCallback callback) {
        dispatchCopy(status, true, files, targetDir, callback);
    }

    public static void copyFilesWithProgress(final StringBuilder status, final List<String> files, final String targetDir, final FileShareTasks.CopyCallback callback) {
        dispatchCopy(status, false, files, targetDir, callback);
    }
    /**
     * Only files.get(0) decides isSrcSdCard, so the whole batch is treated as sharing the first
     * source's storage. A null or empty list returns with no callback. When neither side is on the
     * SD card, the work goes to copyFiles, which takes neither deleteAfterCopy nor status.
     */
    private static void dispatchCopy(final StringBuilder status, final boolean deleteAfterCopy, final List<String> files, final String targetDir, final FileShareTasks.CopyCallback callback) {
        if(files != null && !files.isEmpty()) {
            String src = files.get(0);
            final boolean isSrcSdCard = SdCardFileHelper.isOnSdCard(src);
            final boolean isDestSdCard = SdCardFileHelper.isOnSdCard(targetDir);
            if(!isSrcSdCard && !isDestSdCard) {
                copyFiles(files, targetDir, callback);
            } else {
                AppConfig.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Used only for SD-to-SD copies: it turns the values from
                        // copyDocumentToDocument into a running total before forwarding. For
                        // example, values 100 and 250 arrive at the caller as 100 and 350. Its
                        // onFinished passes a null map.
                        FileShareTasks.CopyCallback callback1 = new FileShareTasks.CopyCallback() {
                            long copiedTotal = 0; // 已经复制过的

                            @Override
                            public void onProgress(long progress) {
                                copiedTotal += progress;
                                callback.onProgress(copiedTotal);
                            }

                            @Override
                            public void onFinished(long success, long fail, Map<String, String> pathMap) {
                                callback.onFinished(success, fail, (Map)null);
                            }
                        };
                        // Filled by resolveTargetPath and handed to the caller's onFinished once
                        // the loop ends.
                        HashMap pathMap = new HashMap();

                        for(Iterator iterator = files.iterator(); iterator.hasNext(); ) {
                            String path = (String)iterator.next();
                            // TextUtils.equals compares the builder's current text, so another
                            // thread can request a stop by setting it to "01". The check runs
                            // before each item and again after each copy, and a stop skips the
                            // final onFinished.
                            if (TextUtils.equals(status, "01")) {
                                // 停止
                                return;
                            }

                            File file = new File(path);
                            String desc = file.getName();
                            boolean isFile = file.isFile();
                            // Only the file name of the resolved target is used below; the copy
                            // helpers get targetDir separately, along with this possibly renamed
                            // name.
                            String target = resolveTargetPath(path, targetDir, pathMap);
                            File targetFile = new File(target);
                            String targetName = targetFile.getName();
                            DocumentFile outFile;
                            // Every SD-card branch needs API 21 or higher. Below that, or when the
                            // document cannot be resolved, the item is passed over without any
                            // callback.
                            if (isSrcSdCard && isDestSdCard) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    outFile = SdCardFileHelper.resolveSdCardFile(file);
                                    if(outFile != null) {
                                        File destDir = new File(targetDir);
                                        DocumentFile destSdCardFile = SdCardFileHelper.resolveSdCardFile(destDir);
                                        // The source document is deleted only after the copy
                                        // returns and no stop was requested, so a stop during the
                                        // copy leaves the source in place.
                                        SdCardFileHelper.copyDocumentToDocument(status, outFile, destSdCardFile, targetName, callback1);
                                        if (TextUtils.equals(status, "01")) {
                                            // 停止
                                            return;
                                        }
                                        if(deleteAfterCopy) {
                                            outFile.delete();
                                        }
                                    }
                                }
                            } else if (isSrcSdCard && !isDestSdCard) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    outFile = SdCardFileHelper.resolveSdCardFile(file);
                                    if(outFile != null) {
                                        // This branch and the local-to-card branch pass the
                                        // caller's callback directly, so the helper's progress
                                        // values arrive unchanged instead of accumulated.
                                        SdCardFileHelper.copyDocumentToLocal(status, outFile, targetDir, targetName, callback);
                                        if (TextUtils.equals(status, "01")) {
                                            // 停止
                                            return;
                                        }
                                        if(deleteAfterCopy) {
                                            outFile.delete();
                                        }
                                    }
                                }
                            } else if (!isSrcSdCard && isDestSdCard) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    File destFile = new File(targetDir);
                                    // Here the resolved DocumentFile is the destination directory;
                                    // the source stays a plain path, and a move removes it with
                                    // FileUtils.deleteRecursively so that directories go too.
                                    outFile = SdCardFileHelper.resolveSdCardFile(destFile);
                                    if(outFile != null) {
                                        SdCardFileHelper.copyLocalToDocument(status, path, targetDir, targetName, outFile, callback);
                                        if (TextUtils.equals(status, "01")) {
                                            // 停止
                                            return;
                                        }
                                        if(deleteAfterCopy) {
                                            FileUtils.deleteRecursively(path);
                                        }
                                    }
                                }
                            }

                            if(isFile) {
                                FileUtils2.joinPath(targetDir, desc);
                            }
                        }

                        if (!TextUtils.equals(status, "01")) {
                            // This route always reports zero success and fail counts; callers see
                            // outcomes only through onProgress and pathMap.
                            callback.onFinished(0L, 0L, pathMap);
                        }
                    }
                });
            }
        }
    }

    public static boolean moveAsync(String src, String dest) {
        return FileStore.moveAsync(src, dest);
    }

    public static int deletePaths(List<String> files) {
        int dirs = 0;

        String path;
        // Deletes each path and counts those that FileStore.deletePath() removed.
        for(Iterator iterator = files.iterator(); iterator.hasNext(); dirs = FileStore.deletePath(path)?dirs + 1:dirs) {
            path = (String)iterator.next();
        }

        return dirs;
    }

    /**
     * Deletes each path as deleteFiles() does and returns the paths that could not be deleted.
     */
    public static List<String> deleteAll(List<String> paths) {
        List<String> failed = new ArrayList<String>();
        for (String path : paths) {
            // Each path goes through deleteFiles on its own, so the SD-card check repeats per path
            // and one failure does not stop the rest.
            if (deleteFiles(Collections.singletonList(path)) < 1) {
                failed.add(path);
            }
        }

        return failed;
    }

    /**
     * The route depends on whether an external SD card is present at all, not on where each path
     * lives: while a card is inserted, every path goes through SdCardFileHelper.deleteFiles.
     */
    public static int deleteFiles(List<String> cmd) {
        int dest = 0;
        if(!SdCardFileHelper.isExternalSdCardPresent()) {
            dest = deletePaths(cmd);
        } else {
            dest = SdCardFileHelper.deleteFiles(cmd);
        }

        return dest;
    }

    /**
     * Off the SD card, FileUtils2.renameFile does the work. On the card (API 21+), a directory
     * takes the new name as given, but a file keeps its current extension from the last dot, so
     * "a.txt" renamed with "b" becomes "b.txt". A name with no dot gets no extension. Below API
     * 21, or when the document cannot be resolved, the result is false.
     */
    public static boolean renameFile(String path, String rename) {
        if(!SdCardFileHelper.isOnSdCard(path)) {
            return FileUtils2.renameFile(path, rename);
        } else if(Build.VERSION.SDK_INT >= 21) {
            File file = new File(path);
            DocumentFile documentFile = SdCardFileHelper.resolveSdCardFile(file);
            if(documentFile == null) {
                return false;
            } else if(documentFile.isDirectory()) {
                return documentFile.renameTo(rename);
            } else {
                String displayName = documentFile.getName();
                int index = displayName.lastIndexOf(".");
                String ext = index > -1?displayName.substring(index):"";
                return documentFile.renameTo(rename + ext);
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes each path and keeps those that FileStore.deletePath() could not remove.
     */
    public static List<String> deleteAndListFailed(List<String> srcFiles) {
        ArrayList files = new ArrayList();
        Iterator iterator = srcFiles.iterator();

        while(iterator.hasNext()) {
            String path = (String)iterator.next();
            if(!FileStore.deletePath(path)) {
                files.add(path);
            }
        }

        return files;
    }

    public static List<String> listVisible(String path) {
        return listFiles2(path, false);
    }

    /**
     * The hidden test is File.isHidden, which on Android means a name starting with a dot. If
     * listFiles() returns null, reading children.length throws inside the try, and the caught
     * exception yields an empty list.
     */
    public static List<String> listFiles2(String path, boolean includeHidden) {
        ArrayList files = new ArrayList();
        File[] children = (new File(path)).listFiles();

        try {
            int count = children.length;

            for(int i = 0; i < count; ++i) {
                File file = children[i];
                if(file.exists() && (!file.isHidden() || includeHidden)) {
                    files.add(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    public static List<String> listNonHidden(String path) {
        return listFilteredFiles(path, false);
    }

    /**
     * Same as listFiles2, except that entries matched by FileStore.isInRootDir are also dropped.
     */
    public static List<String> listFilteredFiles(String path, boolean includeHidden) {
        ArrayList files = new ArrayList();
        File[] children = (new File(path)).listFiles();

        try {
            int count = children.length;

            for(int i = 0; i < count; ++i) {
                File file = children[i];
                if(file.exists() && !FileStore.isInRootDir(file.getPath()) && (!file.isHidden() || includeHidden)) {
                    files.add(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Wraps each visible child as a U9File; the second exists() check drops entries removed since
     * listVisible ran.
     */
    public static List<U9AbstractFile> listAsUnits(String path) {
        ArrayList units = new ArrayList();
        Iterator iterator = listVisible(path).iterator();

        while(iterator.hasNext()) {
            String p = (String)iterator.next();
            File f = new File(p);
            if(f.exists()) {
                units.add(new U9File(p));
            }
        }

        return units;
    }

    /**
     * Like listAsUnits, but also leaves out paths that FileStore.shouldSkip matches, testing
     * shouldSkip before exists().
     */
    public static List<U9AbstractFile> listAsUnitsFiltered(String path) {
        ArrayList units = new ArrayList();
        Iterator iterator = listVisible(path).iterator();

        while(iterator.hasNext()) {
            String p = (String)iterator.next();
            File f = new File(p);
            if(!FileStore.shouldSkip(f.getPath()) && f.exists()) {
                units.add(new U9File(p));
            }
        }

        return units;
    }

    public static boolean isReadOnly(String path) {
        return false;
    }

    /**
     * What onProgress carries depends on the route: an item count from copyFiles, a running total
     * for SD-to-SD copies, and the helpers' raw values for the other SD-card branches.
     */
    public interface CopyCallback {
        void onProgress(long progress);

        void onFinished(long success, long fail, Map<String, String> pathMap);
    }

    public static class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is passed on as the update code; the message is dropped when no listener is
            // set or the listener has been collected.
            int what = msg.what;
            FileShareTasks.ProgressListener listener = null;
            if(FileShareTasks.listenerRef != null) {
                listener = (FileShareTasks.ProgressListener)FileShareTasks.listenerRef.get();
            }

            if(listener != null) {
                listener.update(what);
            }

        }
    }

    public interface ProgressListener {
        void update(int what);
    }
}
