/*
 * Copies files and directory trees on a background thread, reports progress through a listener,
 * and supports cancellation. Scanning runs first, in the Builder, on the caller's thread: it picks
 * a unique target name for every file and directory, creates each one briefly to hold the name,
 * records a FileEntry per file, then deletes those placeholders. run() then walks each source
 * again, picks target names the same way, and streams file contents. Progress is reported either
 * every few kilobyte chunks or every few milliseconds. Byte totals and per-source success and
 * failure counts are shared fields that run() updates between sources.
 */
package com.soldetra.soldetra.ui.wirelessdisk;

import android.content.Context;
import android.text.TextUtils;

import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyTask extends Thread {
    /**
     * ByteType reports only onFileProgress, after a number of buffer reads derived from
     * byteInterval; TimeType reports both onTotalProgress and onFileProgress once timeInterval
     * milliseconds have passed.
     */
    public enum ProgressMode {
        ByteType,
        TimeType,
    }

    private ProgressMode progressMode = ProgressMode.ByteType;
    /**
     * Default 1 MiB, which copyFileContent turns into 1048576 / 4096 = 256 buffer reads between
     * reports.
     */
    private int byteInterval = 1024 * 1024;
    private int timeInterval = 1000;

    /**
     * Sum of getDirectorySize over all top-level sources, computed once at the start of run().
     */
    private long totalBytes;
    /**
     * Grows only after a whole top-level source has finished, by that source's currentFileCopied.
     */
    private long copiedBytes;
    /**
     * Size of the current top-level source, which is the whole tree when the source is a
     * directory.
     */
    private long currentFileSize;
    /**
     * Reset to 0 per top-level source and raised by each nested file's length once that file is
     * copied in full.
     */
    private long currentFileCopied;

    private boolean finished = true;
    private List<String> sourcePaths;
    private String targetDir;

    private int totalCount;
    /**
     * Counted per top-level source, so a directory with one failed child counts as one failure.
     */
    private int successCount;
    private int failCount;

    private Listener listener;
    /**
     * Written by cancel() from another thread and read inside the copy loop, so it must be
     * volatile to be seen there.
     */
    private volatile boolean isCanceled = false;

    private List<FileEntry> entries;
    /**
     * Placeholders created during scanning, in creation order, so each directory comes before its
     * contents.
     */
    private List<File> reserved = new ArrayList<>();

    private CopyTask(List<String> sourcePaths, String targetDir) {
        finished = false;
        this.sourcePaths = sourcePaths;
        this.targetDir = targetDir;
        this.totalCount = sourcePaths.size();
        this.entries = new ArrayList<>();
    }

    //region build method / listener
    private void setProgressInterval(ProgressMode mode, int value) {
        this.progressMode = mode;
        switch (progressMode) {
            case TimeType:
                timeInterval = value;
                break;
            case ByteType:
            default:
                byteInterval = value;
        }
    }

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    public static CopyTask.Builder create(List<String> sourcePaths, String targetDir) {
        CopyTask.Builder builder = new Builder(sourcePaths, targetDir);
        return builder;
    }
    //endregion

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart(totalCount);
        }

        // The total is measured before copying starts, so files that change size later are not
        // reflected in it.
        totalBytes = 0;
        copiedBytes = 0;
        for (String sourcePath : sourcePaths) {
            long bytes = FileUtils2.getDirectorySize(new File(sourcePath));
            totalBytes += bytes;
        }

        for (int i = 0; i < sourcePaths.size(); i++) {
            if (listener != null) {
                listener.onFileStart(sourcePaths.get(i));
            }
            String sourcePath = sourcePaths.get(i);
            currentFileSize = FileUtils2.getDirectorySize(new File(sourcePath));
            currentFileCopied = 0L;
            // A false result still lets the loop continue with the next source.
            boolean result = copyFile(sourcePath, targetDir);
            if (result) {
                successCount++;
            } else {
                failCount++;
            }
            if (listener != null) {
                listener.onCountsChanged(totalCount, successCount, failCount);
            }

            // Added after the source ends, so copiedBytes lags behind during a long directory
            // copy.
            copiedBytes += currentFileCopied;
        }

        if (listener != null) {
            listener.onFinished();
        }
        finished = true;
    }

    private void addAll(List<String> sourcePaths, String targetDir) {
        for (String sourcePath : sourcePaths) {
            scanPath(sourcePath, targetDir);
        }
        // names reserved while scanning are released once every source has been scanned
        for (int i = reserved.size() - 1; i >= 0; i--) {
            // Reverse order deletes children before their parent, so each reserved directory is
            // already empty when its delete runs.
            reserved.get(i).delete();
        }
        reserved.clear();
    }

    private void reserveFile(File file) {
        try {
            // Only newly created files are listed, so a file that already existed is never deleted
            // by addAll.
            if (file.createNewFile()) reserved.add(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills entries for every file that would be copied, using the same target-naming steps as
     * copyFile.
     */
    private boolean scanPath(String sourcePath, String targetDir) {
        boolean result = false;

        File source = new File(sourcePath);
        File targetParent = new File(targetDir);
        if (!checkPaths(sourcePath, targetDir)) return false;

        if (source.isDirectory()) {
            result = scanDirectory(sourcePath, targetDir);
        } else {
            String targetPath = targetParent.getPath() + File.separator + source.getName();
            targetPath = FileUtils2.getUniquePath(targetPath);
            reserveFile(new File(targetPath));
            // The entry's size is the source length at scan time; copyFileContent later overwrites
            // it with the length at copy time.
            FileEntry entry = new FileEntry(targetPath, source.length(), 0);
            entries.add(entry);

            result = true;
        }

        return result;
    }

    /**
     * Rejects a missing source or a target that is a regular file. It creates a missing target
     * directory, and it rejects the pair when FileUtils2.isSubPath(targetDir, sourcePath) or
     * isSamePath reports true.
     */
    private boolean checkPaths(String sourcePath, String targetDir) {
        File source = new File(sourcePath);
        File targetParent = new File(targetDir);
        if (!source.exists()) return false;
        if (!targetParent.exists() || !targetParent.isFile()) {
            if (!targetParent.exists()) {
                if (!targetParent.mkdirs()) return false;
            }
        } else {
            return false;
        }

        boolean isSubDir = FileUtils2.isSubPath(targetDir, sourcePath);
        if (isSubDir) return false;
        return !FileUtils2.isSamePath(targetDir, sourcePath);
    }

    /**
     * Also runs mkdirs on a missing target parent, so it can create directories before any copy
     * happens.
     */
    private boolean prepareDir(File sourceDir, File targetParent) {
        if (!sourceDir.exists() || !sourceDir.isDirectory()) return false;
        if (targetParent.exists() && targetParent.isFile()) return false;

        return targetParent.exists() || targetParent.mkdirs();
    }

    private boolean scanDirectory(String sourcePath, String targetDir) {
        boolean result = false;
        File sourceDir = new File(sourcePath);
        File targetParent = new File(targetDir);

        if (!prepareDir(sourceDir, targetParent)) return false;

        String targetPath = targetParent.getAbsolutePath() + File.separator + sourceDir.getName();
        targetPath = FileUtils2.getUniquePath(targetPath);
        File targetDirectory = new File(targetPath);
        // mkdirs returns false if the unique path already exists, which ends the scan of this
        // branch.
        if (!targetDirectory.mkdirs()) return false;
        // the directory is only created to reserve its unique name while scanning
        reserved.add(targetDirectory);

        File[] files = sourceDir.listFiles();
        if (files == null) return false;

        result = true;
        // A failing child marks the result false, but the remaining children are still scanned.
        for (File file : files) {
            boolean r = scanPath(file.getAbsolutePath(), targetDirectory.getAbsolutePath());
            if (!r) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Runs checkPaths again for every nested file and directory, with that item's own parent as
     * the target.
     */
    private boolean copyFile(String sourcePath, String targetDir) {
        boolean result = false;
        Context ctx = MyApplication.getAppContext();
        if(ctx == null){
            return false;
        }
        if (!checkPaths(sourcePath, targetDir)) return false;

        File source = new File(sourcePath);
        File targetParent = new File(targetDir);
        if (source.isDirectory()) {
            result = copyDirectory(sourcePath, targetDir);
        } else {
            String targetPath = targetParent.getPath() + File.separator + source.getName();
            // findEntry links this copy to a scanned entry only if this path equals the one chosen
            // during scanning; otherwise progress goes to a placeholder entry that is not in the
            // list.
            targetPath = FileUtils2.getUniquePath(targetPath);
            File targetFile = new File(targetPath);
            if (listener != null) {
                listener.onTargetStart(targetPath);
            }
            result = copyFileContent(source, targetFile);
            if (listener != null) {
                listener.onFileCopied(targetPath, result);
            }

            if (result) {
                // Only fully copied files are registered; a cancelled or failed copy is never
                // added.
                MediaFileUtils.addToMediaStore(ctx, targetFile.getPath());
            }

            if(!result)return false;
        }

        return result;
    }

    private boolean copyDirectory(String sourcePath, String targetDir) {
        boolean result = false;
        File sourceDir = new File(sourcePath);
        File targetParent = new File(targetDir);

        if (!prepareDir(sourceDir, targetParent)) return false;

        String targetPath = targetParent.getAbsolutePath() + File.separator + sourceDir.getName();
        targetPath = FileUtils2.getUniquePath(targetPath);
        File targetDirectory = new File(targetPath);
        // The created directory is kept even if listing the source fails on the next lines.
        if (!targetDirectory.mkdirs()) return false;
        if (listener != null) {
            listener.onTargetStart(targetPath);
        }

        result = true;

        File[] files = sourceDir.listFiles();
        if (files == null) return false;
        for (File file : files) {
            boolean r = copyFile(file.getAbsolutePath(), targetDirectory.getAbsolutePath());
            if (!r) {
                result = false;
            }
        }

        return result;
    }

    private boolean copyFileContent(File sourceFile, File targetFile) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(targetFile);
            long size = sourceFile.length();
            byte[] buffer = new byte[1024 * 4];
            // Integer division: any byteInterval below 4096 gives 0, so every read triggers a
            // report.
            int bytesPerNotify = byteInterval / buffer.length;
            long lastTime = System.currentTimeMillis();
            int notifyCount = 0;

            FileEntry entry = findEntry(targetFile.getPath());
            entry.setSize(size);

            int count = -1;
            long copied = 0;
            // Cancellation is checked after each read, so the chunk read when the flag is seen is
            // never written.
            while ((count = is.read(buffer)) != -1 && !isCanceled) {
                os.write(buffer, 0, count);

                copied += count;
                entry.setCopied(copied);

                switch (progressMode) {
                    case ByteType: {
                        // With 256 as the limit, notifyCount climbs 0 to 256 over 256 reads, so a
                        // report fires on every 257th read or on the final chunk.
                        if (copied == size || notifyCount >= bytesPerNotify) {
                            if (listener != null) {
                                // The second argument is the bytes of earlier finished files in
                                // this source, not including the current file.
                                listener.onFileProgress(currentFileSize, currentFileCopied, size, copied, targetFile.getAbsolutePath());
                            }
                            notifyCount = 0;
                        } else {
                            notifyCount++;
                        }
                    }
                    break;
                    case TimeType: {
                        long currentTime = System.currentTimeMillis();
                        if (copied == size || currentTime >= lastTime + timeInterval) {
                            notifyFileProgress(size, copied, targetFile.getAbsolutePath());
                            lastTime = currentTime;
                        }
                    }
                }
            }

            boolean result = false;
            if (isCanceled) {
                if (targetFile.exists()) {
                    // A cancelled copy removes the partial target file and returns false, which
                    // run() counts as a failure.
                    targetFile.delete();
                }
            } else {
                result = true;
                // Adds the length measured before copying, not the bytes actually read.
                currentFileCopied += size;
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void notifyFileProgress(long fileTotal, long fileCopied, String filePath) {
        if (listener != null) {
            listener.onTotalProgress(totalBytes, copiedBytes, currentFileSize, currentFileCopied, fileTotal, fileCopied, filePath);
            listener.onFileProgress(currentFileSize, currentFileCopied, fileTotal, fileCopied, filePath);
        }
    }

    /**
     * If several entries share the path, the last one wins; without a match, a new empty entry is
     * returned, and updates to it are lost.
     */
    private FileEntry findEntry(String path) {
        FileEntry e = null;
        for (FileEntry entry : entries) {
            if (TextUtils.equals(path, entry.path)) {
                e = entry;
            }
        }
        if (e == null) {
            e = new FileEntry("", 0, 0);
        }
        return e;
    }

    /**
     * Only stops a file copy in progress; run() still visits the remaining sources and counts each
     * as a failure.
     */
    public void cancel() {
        isCanceled = true;
    }

    public interface Listener {
        void onStart(int total);

        void onCountsChanged(int total, int success, int failed);

        void onFileStart(String filePath);

        void onTargetStart(String filePath);

        void onFileProgress(long currentFileTotal, long currentFileCopied, long fileTotal, long fileCopied, String filePath);

        void onTotalProgress(long totalBytes, long copiedBytes, long currentFileTotal, long currentFileCopied, long fileTotal, long fileCopied, String filePath);

        void onFileCopied(String targetPath, boolean result);

        void onFinished();
    }

    /**
     * Returns the live list, so callers see size and copied values change while run() is going.
     */
    public List<FileEntry> getEntries() {
        return entries;
    }

    /**
     * The entry is an inner class, so each one holds a reference to its CopyTask.
     */
    public class FileEntry {
        private String path;
        private long size;
        private long copied;

        FileEntry(String path, long size, long copied) {
            this.path = path;
            this.size = size;
            this.copied = copied;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public long getCopied() {
            return copied;
        }

        public void setCopied(long copied) {
            this.copied = copied;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    public static class Builder {
        private final CopyTask task;

        /**
         * Scanning runs here, on the caller's thread. It may create and delete files and
         * directories under the target.
         */
        private Builder(List<String> sourcePaths, String targetDir) {
            this.task = new CopyTask(sourcePaths, targetDir);
            this.task.addAll(sourcePaths, targetDir);
        }

        public Builder withListener(Listener listener) {
            this.task.setListener(listener);
            return this;
        }

        public Builder withProgressMode(ProgressMode mode, int value) {
            this.task.setProgressInterval(mode, value);
            return this;
        }

        public CopyTask build() {
            return this.task;
        }
    }
}
