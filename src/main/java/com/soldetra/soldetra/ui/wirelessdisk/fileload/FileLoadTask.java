/*
 * Loads a list of U9File entries off the main thread and hands it to a selection callback.
 * doInBackground runs loadFiles, which either walks a folder tree filtering by category or queries
 * MediaFileUtils by category, and onPostExecute passes the list to deliverResult. The callback is
 * held only through a WeakReference, so a callback that has been collected gets no result. The
 * category is read from getCategoryFilter once, in the constructor, so later changes to it do not
 * affect a task already built.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fileload;

import android.content.Context;
import android.os.AsyncTask;

import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileLoadTask extends AsyncTask<Void, Void, List<U9File>> {

    /**
     * Weak so a pending task does not keep the callback alive; deliverResult checks it for null
     * before delivering.
     */
    private WeakReference<FileListModel.SelectionCallback> callbackRef;
    private int fileType;
    private Context mContext;
    private String path;
    private boolean searchMode = true;
    private int scopeType;

    @Override
    protected List<U9File> doInBackground(Void... params) {
        // Runs on a worker thread; the returned list, possibly empty, becomes the argument of
        // onPostExecute on the main thread.
        return loadFiles(params);
    }

    @Override
    protected void onPostExecute(List<U9File> result) {
        deliverResult(result);
    }

    /**
     * Non-search load: always queries the media store. The callback's getCategoryFilter value is
     * used as the category, and path and scope stay unset.
     */
    public FileLoadTask(Context mContext, FileListModel.SelectionCallback selectionCallback) {
        callbackRef = new WeakReference<>(selectionCallback);
        fileType = selectionCallback.getCategoryFilter();
        searchMode = false;
        this.mContext = mContext;
    }


    /**
     * Search load: keeps dir and searchScope for loadFiles, where any scope other than 2 walks dir
     * recursively; mContext is left unset here.
     */
    public FileLoadTask(FileListModel.SelectionCallback selectionCallback, String dir, int searchScope) {
        callbackRef = new WeakReference<>(selectionCallback);
        fileType = selectionCallback.getCategoryFilter();
        searchMode = true;
        path = dir;
        scopeType = searchScope;
    }

    protected List<U9File> loadFiles(Void... params) {
        ArrayList<U9File> arrayList = new ArrayList<>();
        // Any exception is caught and the list collected so far is still returned, so a failure
        // partway through a folder walk can deliver a partial list, while a failed media query
        // adds nothing because collectMediaFiles appends only after its query returns.
        try {
            if (searchMode) {
                // scope 2 queries the media store instead of walking the folder
                switch (scopeType) {
                    case 2:
                        collectMediaFiles(MyApplication.getAppContext(), arrayList, fileType);
                        break;
                    default:
                        collectFiles(path, arrayList, fileType);
                        break;
                }
            } else {
                collectMediaFiles(MyApplication.getAppContext(), arrayList, fileType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * When the callback reference has been cleared, the result is dropped silently.
     */
    protected void deliverResult(List<U9File> result) {
        super.onPostExecute(result);
        FileListModel.SelectionCallback selectionCallback = callbackRef.get();
        if (selectionCallback != null) {
            selectionCallback.onListChanged(result);
        }
    }

    /**
     * Recursive walk: children are listed only when U9File reports dirPath as unknown type,
     * subdirectories recurse with the same check, and files are tested against category. A null
     * listFiles result, as for an unreadable folder, ends that branch quietly.
     */
    private void collectFiles(String dirPath, List<U9File> list, int category) {
        U9File root = new U9File(dirPath);
        if(root.isUnknownType()) {
            File[] listFiles = new File(root.getPath()).listFiles();
            if (listFiles == null) {
                return;
            }
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), list, category);
                } else {
                    U9File u9File = new U9File(file.getAbsolutePath());
                    // Each break leaves the switch, so a file is added at most once. Only
                    // categories 1 to 7 add anything; for example category 3 keeps a file only if
                    // isAudio is true, and category 0 adds no files in this walk.
                    switch (category) {
                        case 1:
                            if (u9File.isImage()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (u9File.isVideo()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (u9File.isAudio()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 4:
                            if (u9File.isText()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 5:
                            if (u9File.isApk()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 6:
                            if (u9File.isArchive()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                        case 7:
                            if (u9File.isOther()) {
                                list.add(u9File);
                                break;
                            } else {
                                break;
                            }
                    }
                }
            }
        }
    }

    /**
     * Maps category to a MediaFileUtils.FileType, with 0 meaning All, and appends the query result
     * to list in one step; a category outside 0 to 7 leaves list unchanged.
     */
    private void collectMediaFiles(Context context, List<U9File> list, int category) {
        List<U9File> arrayList = new ArrayList<>();
        switch (category) {
            case 0:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.All, false));
                break;
            case 1:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Image, false));
                break;
            case 2:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Video, false));
                break;
            case 3:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Music, false));
                break;
            case 4:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Document, false));
                break;
            case 5:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Apk, false));
                break;
            case 6:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Zip, false));
                break;
            case 7:
                arrayList.addAll(MediaFileUtils.queryFiles(context, MediaFileUtils.FileType.Other, false));
                break;
        }

        list.addAll(arrayList);
    }

}
