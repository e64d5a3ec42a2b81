package com.soldetra.soldetra.ui.manager;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the system media index in step with files the app adds, moves or deletes, and runs the
 * paged file queries of the disk: name search and media by type.
 */
public class FileQueryManager {

    private static final FileQueryManager instance = new FileQueryManager();

    /**
     * How a query reports back, always on the main thread: progress, then for each page the total
     * number of matches and the page's files, or an error.
     */
    public interface ScanCallback {
        default void onProgress(int percent) {
        }

        default void onTotalCount(int total) {
        }

        void onResult(List<U9File> files);

        void onError(int code, String message);
    }

    public static final int ERROR_NO_CONTEXT = 1;
    public static final int ERROR_QUERY = 2;

    // One worker, so pages of a query are served in the order they were asked for.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The matches of the last name search, ordered; later pages are cut from them.
    private List<U9File> searchMatches = new ArrayList<>();

    public static FileQueryManager getInstance() {
        return instance;
    }

    public void scanPath(String path) {
        scanPaths(new String[]{path});
    }

    /**
     * Hands the paths to the media scanner, which runs in the background: new or changed files are
     * indexed, and paths that no longer exist are dropped from the index. Null entries are skipped;
     * nothing happens without an app context.
     */
    public void scanPaths(String[] paths) {
        Context context = MyApplication.getAppContext();
        if (context == null || paths == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            if (path != null) {
                list.add(path);
            }
        }
        if (!list.isEmpty()) {
            MediaScannerConnection.scanFile(context, list.toArray(new String[0]), null, null);
        }
    }

    /**
     * Files and folders under basePath whose name holds the keyword, ignoring case; hidden ones
     * are skipped. Outside the disk tab, the disk's own folder (FileStore.ROOT_DIR) is left out,
     * as the phone listings do. A first page walks the tree and orders the matches by the sort
     * field; later pages are cut from that result.
     */
    public void searchFiles(final String keyword, final String basePath, final PageList<U9File> state,
                            final boolean diskTab, final ScanCallback callback) {
        final boolean firstPage = state.isFirstPage();
        final int page = state.getPageIndex();
        final int pageSize = state.getPageSize();
        final String sortField = state.getSortField();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (firstPage) {
                    List<U9File> matches = new ArrayList<>();
                    File[] top = basePath == null ? null : new File(basePath).listFiles();
                    if (keyword != null && !keyword.isEmpty() && top != null) {
                        String key = keyword.toLowerCase();
                        for (int i = 0; i < top.length; i++) {
                            collectMatches(top[i], key, diskTab, matches);
                            postProgress(callback, (i + 1) * 100 / top.length);
                        }
                    }
                    sortFiles(matches, sortField);
                    searchMatches = matches;
                }
                List<U9File> matches = searchMatches;
                int from = Math.min(page * pageSize, matches.size());
                int to = Math.min(from + pageSize, matches.size());
                postResult(callback, matches.size(), new ArrayList<>(matches.subList(from, to)));
            }
        });
    }

    private static void collectMatches(File file, String key, boolean diskTab, List<U9File> matches) {
        if (file.getName().startsWith(".") || (!diskTab && FileStore.isInRootDir(file.getPath()))) {
            return;
        }
        if (file.getName().toLowerCase().contains(key)) {
            matches.add(new U9File(file.getPath()));
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                collectMatches(child, key, diskTab, matches);
            }
        }
    }

    private static void sortFiles(List<U9File> files, String sortField) {
        if ("date_modified".equals(sortField)) {
            Collections.sort(files, new Comparator<U9File>() {
                @Override
                public int compare(U9File a, U9File b) {
                    return Long.compare(b.getLastModified(), a.getLastModified());
                }
            });
        } else if ("_size".equals(sortField)) {
            Collections.sort(files, new Comparator<U9File>() {
                @Override
                public int compare(U9File a, U9File b) {
                    return Long.compare(b.getSize(), a.getSize());
                }
            });
        }
    }

    /**
     * One page of the media index for a category, as FileLoadTask numbers them: 0 all, 1 image,
     * 2 video, 3 music, 4 document, 5 apk, 6 zip, 7 other. Rows whose file is gone, hidden or a
     * folder are dropped, so a page may hold fewer than the page size; with physicalOnly the
     * disk's own folder is dropped too. The total is the number of index rows.
     */
    public void loadMediaByType(final int category, final PageList<U9File> state,
                                final boolean physicalOnly, final ScanCallback callback) {
        final int page = state.getPageIndex();
        final int pageSize = state.getPageSize();
        final String sortField = state.getSortField();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getAppContext();
                if (context == null) {
                    postError(callback, ERROR_NO_CONTEXT, "no context");
                    return;
                }
                MediaFileUtils.FileType type = mediaType(category);
                String selection = MediaFileUtils.buildSelection(type);
                String order = "date_modified".equals(sortField) || "_size".equals(sortField)
                        ? sortField + " DESC" : null;
                List<U9File> files = new ArrayList<>();
                int total;
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaFileUtils.getContentUri(type),
                            new String[]{MediaStore.MediaColumns.DATA},
                            selection.isEmpty() ? null : selection, null, order);
                    if (cursor == null) {
                        postError(callback, ERROR_QUERY, "no cursor");
                        return;
                    }
                    total = cursor.getCount();
                    if (cursor.moveToPosition(page * pageSize)) {
                        int read = 0;
                        do {
                            String path = cursor.getString(0);
                            read++;
                            if (path == null || (physicalOnly && FileStore.isInRootDir(path))) {
                                continue;
                            }
                            U9File file = new U9File(path);
                            if (file.exists() && !file.isHidden() && !file.isUnknownType()) {
                                files.add(file);
                            }
                        } while (read < pageSize && cursor.moveToNext());
                    }
                } catch (Exception e) {
                    postError(callback, ERROR_QUERY, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                postResult(callback, total, files);
            }
        });
    }

    private static MediaFileUtils.FileType mediaType(int category) {
        switch (category) {
            case 1:
                return MediaFileUtils.FileType.Image;
            case 2:
                return MediaFileUtils.FileType.Video;
            case 3:
                return MediaFileUtils.FileType.Music;
            case 4:
                return MediaFileUtils.FileType.Document;
            case 5:
                return MediaFileUtils.FileType.Apk;
            case 6:
                return MediaFileUtils.FileType.Zip;
            case 7:
                return MediaFileUtils.FileType.Other;
            default:
                return MediaFileUtils.FileType.All;
        }
    }

    private void postProgress(final ScanCallback callback, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(percent);
            }
        });
    }

    private void postResult(final ScanCallback callback, final int total, final List<U9File> files) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTotalCount(total);
                callback.onResult(files);
            }
        });
    }

    private void postError(final ScanCallback callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
