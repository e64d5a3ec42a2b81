/*
 * Searches file names for a keyword off the UI thread, either by filtering a given U9File list or
 * by walking a directory tree from a root path; the constructor used sets searchDisk and so picks
 * the mode. Each match is published as it is found and reaches the listener through onFilesChosen,
 * and the full list goes to onFilesListed when the task ends. Both deliveries are dropped if the
 * task was cancelled or the weakly held listener has been collected.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.os.AsyncTask;

import com.soldetra.soldetra.ui.entity.U9File;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileSearchTask extends AsyncTask<Void, U9File, List<U9File>> {

    /**
     * Weak, so a pending search does not keep the listener reachable; a cleared reference just
     * silences delivery.
     */
    private final WeakReference<FileListModel.FileOperationListener> listenerRef;
    private String keyword;
    private boolean searchDisk;
    private List<U9File> files;
    private String rootPath;

    public FileSearchTask(FileListModel.FileOperationListener listener, List<U9File> list, String keyword) {
        super();
        listenerRef = new WeakReference<>(listener);
        searchDisk = false;
        // Copied, so later changes to the caller's list do not affect the filter while it runs in
        // the background.
        files = new ArrayList<>(list);
        this.keyword = keyword;
    }

    public FileSearchTask(FileListModel.FileOperationListener listener, String rootPath, String keyword) {
        super();
        listenerRef = new WeakReference<>(listener);
        searchDisk = true;
        this.rootPath = rootPath;
        this.keyword = keyword;
    }

    @Override
    protected List<U9File> doInBackground(Void... params) {
        List<U9File> list = new ArrayList<U9File>();
        if (searchDisk) {
            searchDirectory(list, rootPath, keyword, true);
        } else {
            for (U9File item : files) {
                // Case-insensitive substring match: keyword "pho" matches "Photo.JPG" because both
                // sides are lowercased.
                if (item.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    list.add(item);
                    publishProgress(item);
                }
            }
        }
        return list;
    }

    @Override
    protected void onProgressUpdate(U9File... item) {
        FileListModel.FileOperationListener listener = listenerRef.get();
        if (listener == null || isCancelled()) {
            return;
        }
        listener.onFilesChosen(item);
    }

    @Override
    protected void onPostExecute(List<U9File> results) {
        FileListModel.FileOperationListener listener = listenerRef.get();
        if (listener == null || isCancelled()) {
            return;
        }
        listener.onFilesListed(results);
    }

    private void searchDirectory(List<U9File> list, String rootPath, String keyword,
                                 boolean recursive) {
        // Checked on entry to every recursive call and before each entry in the loop, so a cancel
        // stops the walk within one file.
        if (isCancelled()) {
            return;
        }

        File dir = new File(rootPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        // In disk mode a null or empty keyword yields no results rather than matching every file.
        if (keyword == null || keyword.length() == 0) {
            return;
        }

        File[] allFiles = dir.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (allFiles == null) {
            return;
        }
        for (File file : allFiles) {
            if (isCancelled()) {
                break;
            }
            // A matching directory is reported before its contents are searched, so a parent
            // appears ahead of its children in the results.
            if (file.getName().toLowerCase().contains(keyword.toLowerCase())) {
                U9File u9file = new U9File(file.getPath());
                publishProgress(u9file);
                list.add(u9file);
            }
            if (recursive && file.isDirectory()) {
                searchDirectory(list, file.getPath(), keyword, true);
            }
        }
    }
}
