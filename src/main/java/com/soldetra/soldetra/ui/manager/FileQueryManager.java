package com.soldetra.soldetra.ui.manager;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.soldetra.soldetra.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the system media index in step with files the app adds, moves or deletes.
 */
public class FileQueryManager {

    private static final FileQueryManager instance = new FileQueryManager();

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
}
