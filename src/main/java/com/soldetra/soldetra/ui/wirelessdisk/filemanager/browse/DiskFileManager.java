/*
 * Drives one file-browsing page over local storage. The constructor picks a root folder and label
 * from the page kind (mType) and pushes it as the first crumb; navigation then pushes or rebuilds
 * FileItem entries in the inherited pathStack before calling refreshAll. Listings are read on the
 * shared executor, or by FileLoadTask when a category filter is set. They are merged with the
 * previous selection into files and turned into DiskFileItem rows by notifyDataChanged. Keyword
 * search pushes a result crumb, pages through FileQueryManager via queryFiles and appends later
 * pages with appendResults, while savedStack keeps the full crumb trail during filtering.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.fileload.FileLoadTask;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.SdCardFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own selection callback and file-action listener, so list rows and dialogs call back
 * into this presenter.
 */
public class DiskFileManager extends AbstractFileManagerPresenter implements
        FileListModel.SelectionCallback, FileListModel.FileActionListener {
    /**
     * Category filter in effect: 0 browses folders, while any other value lists through
     * FileLoadTask over the root and trims pathStack to its first crumb.
     */
    private int pathMode;
    private String mRootName;
    private String rootPath;
    /**
     * Paging state of the last keyword search, kept so research can restart it from the first
     * page.
     */
    private PageList<U9File> fileQuery;
    /**
     * FileSearchTask started by beforeSearch; it is cancelled before a new query starts and
     * cleared when results are appended.
     */
    private FileSearchTask searchTask3;
    /**
     * Full crumb list saved while a non-zero category filter replaces pathStack with a root-only
     * sublist; null otherwise.
     */
    private List<FileItem> savedStack;
    /**
     * Shared by notifyDataChanged and appendFiles; while it is true, both return without touching
     * items.
     */
    private boolean loading = false;

    public DiskFileManager(Context context, FileManagerPanel presenter, int mType) {
        super(context, presenter, mType);
        // Maps the page kind to its storage root and crumb label: 0 is the my-disk folder, 2 phone
        // storage, 3 second storage, 4 a fixed download folder under external storage.
        switch (mType) {
            case 0:
                this.rootPath = getDiskRoot();
                this.mRootName = mContext.getString(R.string.label_disk_name);
                break;
            case 2:
                this.rootPath = fileManager.getSdcardPath();
                this.mRootName = mContext.getString(R.string.label_disk_category_phone);
                break;
            case 3:
                this.rootPath = fileManager.getSecondStoragePath();
                this.mRootName = mContext.getString(R.string.label_disk_category_sdcard);
                break;
            case 4:
                this.rootPath = Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/Download";
                this.mRootName = mContext.getString(R.string.label_disk_category_other_app);
                break;
        }
        // Every page starts unfiltered, browsing folders from the root crumb.
        this.pathMode = 0;
        pushPath(FileItem.fromPathAndName(rootPath, mRootName));
    }

    /**
     * Refreshes as soon as a view is attached, so the crumb pushed in the constructor gets listed.
     */
    @Override
    public void attachView(FileListView view) {
        super.attachView(view);
        refreshAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens a folder entry. Storage entries tagged Internal or External get a localized crumb name
     * and keep their tag, and all others are named from their path; the crumb is then pushed and
     * the list refreshed. getTag must not return null, since equals is called on it.
     */
    @Override
    public void onItemClick(U9AbstractFile entity) {
        FileItem fileItem = null;
        if ((entity.getTag()).equals("Internal")) {
            fileItem = FileItem.fromPathAndName(entity.getPath(), mContext.getString(R.string.label_file_chooser_internal_storage));
            fileItem.setTag("Internal");
        } else if ((entity.getTag()).equals("External")) {
            fileItem = FileItem.fromPathAndName(entity.getPath(), mContext.getString(R.string.label_file_chooser_sdcard_storage));
            fileItem.setTag("External");
        } else {
            fileItem = FileItem.fromPath(entity.getPath());
        }
        pushPath(fileItem);
        refreshAll();
        // When a controller is attached, the chooser popup is shown again after each navigation.
        if (fileManager.hasController()) {
            ChooserSingleton.getInstance().showChooser();
        }
    }

    /**
     * Rebuilds the whole crumb trail for an absolute path by walking up parents to whichever
     * storage root prefixes it, then adding that root's labelled crumb first. Example: with phone
     * root /sdcard and path /sdcard/a/b, the trail becomes [phone label, /sdcard/a, /sdcard/a/b].
     * Roots are tested in the order my disk, phone, second storage, and the first prefix match
     * wins.
     */
    public void setPathCrumbs(String path) {
        File item = new File(path);
        // A missing path shows a toast and leaves the crumbs as they were.
        if (!item.exists()) {
            ToastHelper.getInstance().showMessage(R.string.msg_file_manager_file_not_exists);
            return;
        }
        List<FileItem> items = new ArrayList<>();
        /** 我的＞云盘 */
        if (path.startsWith(getDiskRoot())) {
            // Each step inserts at index 0, so the list ends up ordered from root to leaf; the
            // root itself is added after the loop with its label.
            while (!item.getPath().equals(getDiskRoot())) {
                items.add(0, FileItem.fromPath(item.getPath()));
                item = item.getParentFile();
            }
            items.add(0, FileItem.fromPathAndName(getDiskRoot(), mContext.getString(R.string.label_my_disk_name)));
        /** 我的＞手机 */
        } else if (path.startsWith(fileManager.getSdcardPath())) {
            while (!item.getPath().equals(fileManager.getSdcardPath())) {
                items.add(0, FileItem.fromPath(item.getPath()));
                item = item.getParentFile();
            }
            items.add(0, FileItem.fromPathAndName(fileManager.getSdcardPath(), mContext.getString(R.string.btn_file_manager_phone)));
        /** 我的＞SD卡 */
        } else if (fileManager.hasSecondStorage() && path.startsWith(fileManager.getSecondStoragePath())) {
            while (!item.getPath().equals(fileManager.getSecondStoragePath())) {
                items.add(0, FileItem.fromPath(item.getPath()));
                item = item.getParentFile();
            }
            items.add(0, FileItem.fromPathAndName(fileManager.getSecondStoragePath(), mContext.getString(R.string.label_file_chooser_sdcard_storage)));
        }
        pathStack.clear();
        pathStack.addAll(items);
        refreshAll();
    }

    /**
     * Lists one folder level, honouring the show-all-files setting, and parses each entry with its
     * path relative to the my-disk root. Example: root /r and entry /r/a.txt parse as /a.txt.
     */
    public List<U9AbstractFile> listMyDiskFiles(String path) {
        List<U9AbstractFile> list = new ArrayList<>();
        for (String absolutePath : FileShareTasks.listFiles2(path, fileManager.isShowAllFiles())) {
            U9File file = new U9File(absolutePath);
            file.parseFile(absolutePath.replaceFirst(getDiskRoot(), ""), false);
            list.add(file);
        }
        return list;
    }

    /**
     * Turns a root-relative path back into an absolute one; File collapses a doubled slash, so
     * "/docs" and "docs" both give <root>/docs.
     */
    public String resolveMyDiskPath(String path) {
        return new File(getDiskRoot() + "/" + path).getPath();
    }

    public String getMyDiskRoot() {
        return getDiskRoot();
    }

    /**
     * Same as listMyDiskFiles but over the phone root, using listNonHidden, which takes no
     * show-all-files flag.
     */
    public List<U9AbstractFile> listPhoneFiles(String path) {
        List<U9AbstractFile> list = new ArrayList<>();
        for (String absolutePath : FileShareTasks.listNonHidden(path)) {
            U9File file = new U9File(absolutePath);
            file.parseFile(absolutePath.replaceFirst(fileManager.getSdcardPath(), ""), false);
            list.add(file);
        }
        return list;
    }

    public String resolvePhonePath(String path) {
        return new File(fileManager.getSdcardPath() + "/" + path).getPath();
    }

    public String getPhoneRoot() {
        return fileManager.getSdcardPath();
    }

    public List<U9AbstractFile> listSdcardFiles(String path) {
        List<U9AbstractFile> list = new ArrayList<>();
        for (String absolutePath : FileShareTasks.listNonHidden(path)) {
            U9File file = new U9File(absolutePath);
            file.parseFile(absolutePath.replaceFirst(fileManager.getSecondStoragePath(), ""), false);
            list.add(file);
        }
        return list;
    }

    /**
     * Returns an empty string when there is no second storage, so a caller has to check for that
     * before using the path.
     */
    public String resolveSdcardPath(String path) {
        if (fileManager.hasSecondStorage())
            return new File(fileManager.getSecondStoragePath() + "/" + path).getPath();
        else
            return "";
    }

    public String getSdcardRoot() {
        return fileManager.getSecondStoragePath();
    }

    /**
     * Starts or continues a keyword search from the current folder. On the first page it first
     * restores the plain crumb trail with stopSearchUi. After queueing the query, it pushes a
     * result crumb and points files at a fresh searchResults list, so rows appear as pages arrive.
     * A search already running is cancelled first.
     */
    public void startSearch(PageList<U9File> query, String searchKeyword, final FileQueryManager.ScanCallback callback) {
        if (searching)
            cancelSearch();
        searching = true;
        if (query.isFirstPage())
            stopSearchUi();
        this.searchKeyword = searchKeyword;
        // Recorded before the result crumb is pushed, so the search covers the folder being
        // browsed rather than the result crumb.
        this.searchBasePath = getCurrentPath();
        this.fileQuery = query;
        queryFiles(fileQuery, callback);
        pushPath(FileItem.directory(mContext.getString(R.string.label_disk_search_result, this.searchKeyword)));
        if (query.isFirstPage()) {
            searchResults = new ArrayList<>();
            files = searchResults;
            rebuildCrumbs();
            notifyDataChanged();
        }
    }

    /**
     * Runs another page of an existing query without touching the crumbs or searchResults;
     * queryFiles decides from the query whether the page replaces the list or is appended.
     */
    public void loadWithCallback(PageList<U9File> query, final FileQueryManager.ScanCallback callback) {
        if (searching)
            cancelSearch();
        searching = true;
        queryFiles(query, callback);
    }

    @Override
    public void research(String key) {
        fileQuery.reset();
        queryFiles(fileQuery, new FileQueryManager.ScanCallback() {
            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(int status, String message) {

            }

            @Override
            public void onResult(List<U9File> files) {

            }
        });
    }

    /**
     * Flattens the whole tree under path, then rebuilds each entry with a path relative to the
     * my-disk root.
     */
    public List<U9AbstractFile> listMyDiskFilesRecursive(String path) {
        String root = getDiskRoot();
        List<U9AbstractFile> list = new ArrayList<>();
        for (U9File u9File : listAllFilesRecursive(path)) {
            U9File file = new U9File(u9File.getPath());
            file.parseFile(u9File.getPath().replaceFirst(root, ""), false);
            list.add(file);
        }
        return list;
    }

    public List<U9AbstractFile> listPhoneFilesRecursive(String path) {
        String root = fileManager.getSdcardPath();
        List<U9AbstractFile> list = new ArrayList<>();
        for (U9File u9File : listAllFilesRecursive(path)) {
            U9File file = new U9File(u9File.getPath());
            file.parseFile(u9File.getPath().replaceFirst(root, ""), false);
            list.add(file);
        }
        return list;
    }

    public List<U9AbstractFile> listSdcardFilesRecursive(String path) {
        String root = fileManager.getSecondStoragePath();
        List<U9AbstractFile> list = new ArrayList<>();
        for (U9File u9File : listAllFilesRecursive(path)) {
            U9File file = new U9File(u9File.getPath());
            file.parseFile(u9File.getPath().replaceFirst(root, ""), false);
            list.add(file);
        }
        return list;
    }

    /**
     * Depth-first listing: each entry is added before its children, and only entries of unknown
     * type are descended into. So for folder a holding b.txt the order is a, then a/b.txt.
     */
    private List<U9File> listAllFilesRecursive(String path) {
        List<U9File> list = new ArrayList<>();
        for (String absolutePath : FileShareTasks.listFiles2(path, fileManager.isShowAllFiles())) {
            U9File file = new U9File(absolutePath);
            list.add(file);
            if (file.isUnknownType()) {
                list.addAll(listAllFilesRecursive(absolutePath));
            }
        }
        return list;
    }

    /**
     * Loads the visible list by one of three routes. The result crumb reuses searchResults, a
     * non-zero category filter hands off to FileLoadTask, and plain browsing reads the current
     * folder on the executor. The first and last routes carry the previous selection over by path.
     */
    @Override
    public void updateList(boolean progress, final List<? extends U9AbstractFile> selectedList) {
        //查询中不处理
        if (editable.get()) {
            return;
        }
        // Only a progress update takes the editable flag, and only that same update releases it.
        if (progress) {
            editable.set(true);
        }
        // Filled on the executor thread for plain browsing; it becomes files only inside
        // mergeSelection.
        final List<U9File> loaded = new ArrayList<>();
        if (isCurrentFavorite()) {
            loaded.addAll(searchResults);
            mergeSelection(loaded, selectedList);
            notifyDataChanged();
            if (progress) {
                editable.set(false);
            }
        } else if (pathMode != 0) {
            setEditable(true);
            // In the non-zero path mode, the list comes from FileLoadTask over the page's root, not
            // from the current folder.
            new FileLoadTask(this, getRootPath(), fileManager.getCurrentTab()).execute();
        } else {
            // Listing runs off the calling thread, and getCurrentPath is read there, so it
            // reflects the crumb at run time.
            AppConfig.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean showHidden = DiskFileManager.this.fileManager.isShowAllFiles();
                    // My disk honours show-all-files through listFiles2; every other kind uses
                    // listFilteredFiles.
                    if (DiskFileManager.this.mType == 0) {
                        for (String path : FileShareTasks.listFiles2(getCurrentPath(), showHidden)) {
                            U9File file = new U9File(path);
                            loaded.add(file);
                        }
                    } else if (DiskFileManager.this.mType == 4) {
                        for (String absolutePath : FileShareTasks.listFilteredFiles(getCurrentPath(), showHidden)) {
                            File file = new File(absolutePath);
                            // skip empty folders whose names are long runs of digits
                            if (!(file.isDirectory() && (file.listFiles() == null || file.listFiles().length == 0)
                                    && file.getName().length() >= 8 && Pattern.matches("\\d+", file.getName()))) {
                                // Example: an empty folder named 12345678 is dropped, while a
                                // seven-digit name such as 1234567 or a non-empty 12345678 is
                                // kept.
                                U9File u9File = new U9File(absolutePath);
                                loaded.add(u9File);
                            }
                        }
                    } else {
                        for (String absolutePath : FileShareTasks.listFilteredFiles(getCurrentPath(), showHidden)) {
                            U9File file = new U9File(absolutePath);
                            loaded.add(file);
                        }
                    }
                    mergeSelection(loaded, selectedList);
                    notifyDataChanged();
                    if (progress) {
                        editable.set(false);
                    }
                }
            });
        }
    }

    /**
     * Makes files the new list and copies the selected flag from each old entry to the first new
     * entry with the same path. Entries found only in the new list keep their own flag. Work grows
     * with old size times new size, and selectedCount is then recounted from the result.
     */
    private void mergeSelection(List<U9File> files, List<? extends U9AbstractFile> selectedList) {
        this.files = files;
        if (selectedList != null) {
            for (U9AbstractFile file : selectedList) {
                for (U9AbstractFile newFile : this.files) {
                    if (TextUtils.equals(file.getPath(), newFile.getPath())) {
                        newFile.setSelected(file.isSelected());
                        break;
                    }
                }
            }
        }
        selectedCount.set(getSelectedFiles().size());
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Runs one page of the keyword search through FileQueryManager, passing whether tab 0 is
     * current. The first page replaces the list via onFilesListed and later pages go through
     * appendResults. The query advances only after a result, so an error leaves it on the same
     * page.
     */
    public void queryFiles(final PageList<U9File> query, final FileQueryManager.ScanCallback callback) {
        refreshing.set(true);
        // A running FileSearchTask is cancelled so its results cannot land after this query's
        // results.
        if (searchTask3 != null && !searchTask3.isCancelled())
            searchTask3.cancel(true);
        if (searching) {
            updateLoadingState(searching);
        }
        FileQueryManager.getInstance().searchFiles(searchKeyword, searchBasePath, query, fileManager.getCurrentTab() == 0, new FileQueryManager.ScanCallback() {
            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void onResult(List<U9File> files) {
                if (query.isFirstPage()) {
                    onFilesListed(files);
                } else {
                    appendResults(files);
                }
                query.nextPage();
                callback.onResult(files);
            }

            @Override
            public void onError(int status, String message) {
                callback.onError(status, message);
            }
        });
    }

    /**
     * Adds a page to searchResults when a result list exists, re-points files at it while on the
     * result crumb, and appends rows. It then ends the refreshing and searching state and drops
     * the search task reference.
     */
    public void appendResults(List<? extends U9AbstractFile> results) {
        if (searchResults != null)
            searchResults.addAll((Collection<? extends U9File>) results);
        if (isCurrentFavorite())
            this.files = searchResults;
        appendFiles(results);
        refreshing.set(false);
        searching = false;
        searchTask3 = null;
    }

    /**
     * Starts a FileSearchTask over the saved base path and keyword after cancelling any previous
     * one; appendResults clears the reference again.
     */
    @Override
    public void beforeSearch() {
        refreshing.set(true);
        if (searchTask3 != null && !searchTask3.isCancelled())
            searchTask3.cancel(true);
        if (searching) {
            updateLoadingState(searching);
        }
        searchTask3 = new FileSearchTask(this, searchBasePath, searchKeyword);
        searchTask3.execute();
    }

    /**
     * Selection is enabled only on the my-disk page while getMode() returns 0.
     */
    @Override
    public boolean isSelectionActive() {
        return mType == 0 && getMode() == 0;
    }

    @Override
    public void notifyDataChanged() {
        // Re-entry guard: a call made while a rebuild is still running returns without rebuilding.
        // The flag is cleared after the new items are published, or when the rebuild fails.
        if (loading) {
            return;
        }
        loading = true;
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sorting reorders files in place before rows are built, so files and items
                    // share one order.
                    FileUtils2.sortFiles(files, getSortMode());
                    List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> items = new ArrayList<>();
                    for (U9AbstractFile file : files) {
                        DiskFileItem item = new DiskFileItem(DiskFileManager.this, file);
                        if (getFileManager().hasController())
                            item.setSearchKeyword(searchKeyword);
                        items.add(item);
                    }
                    // items is replaced as a whole list before the two property notifications, so
                    // observers get a finished list.
                    DiskFileManager.this.items = items;
                    notifyPropertyChanged(26);
                    notifyPropertyChanged(32);
                    // At most one of the two empty flags is true: the one for this page kind, and
                    // only when files is empty and no refresh is pending.
                    if (mType == 0) {
                        emptyMyDisk.set(files.isEmpty() && !pendingRefresh);
                        emptyOther.set(false);
                    } else {
                        emptyMyDisk.set(false);
                        emptyOther.set(files.isEmpty() && !pendingRefresh);
                    }
                    loading = false;
                    if (null != fileManager) fileManager.hideLoading();
                    // loading is false by now, so the controller's searching indicator is switched
                    // off unless a search is still running.
                    if (getFileManager().hasController() && !searching) {
                        updateLoadingState(loading);
                    }
                } catch (Exception e) {
                    // On failure the flag is released, but items keeps its previous list.
                    e.printStackTrace();
                    loading = false;
                }
            }
        });
    }

    /**
     * Synchronous counterpart of notifyDataChanged for paged results. It builds rows only for the
     * new files and appends them to the existing items without sorting. The whole call is skipped
     * while a rebuild holds the loading flag, so a page arriving then gets no rows.
     */
    public void appendFiles(List<? extends U9AbstractFile> files) {
        if (loading) {
            return;
        }
        loading = true;
        try {
            List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> fileItems = new ArrayList<>();
            for (U9AbstractFile file : files) {
                DiskFileItem item = new DiskFileItem(this, file);
                if (getFileManager().hasController())
                    item.setSearchKeyword(searchKeyword);
                fileItems.add(item);
            }
            this.items.addAll(fileItems);
            if (mType == 0) {
                // The empty state is judged from the whole files list, not only from this page.
                emptyMyDisk.set(this.files.isEmpty() && !pendingRefresh);
                emptyOther.set(false);
            } else {
                emptyMyDisk.set(false);
                emptyOther.set(this.files.isEmpty() && !pendingRefresh);
            }
            loading = false;
            if (null != fileManager) fileManager.hideLoading();
            if (getFileManager().hasController() && !searching) {
                updateLoadingState(loading);
            }
            notifyPropertyChanged(26);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Does nothing without a controller; the parameter shadows the loading field.
     */
    private void updateLoadingState(boolean loading) {
        if (getFileManager().hasController())
            getFileManager().getController().setSearching(loading);
    }

    /**
     * Resets the my-disk page to a single root crumb labelled as my disk. Then, once per user id,
     * it asks FileQueryManager to scan the root and records that in PreferenceStore, so later
     * calls skip the scan. The scan step runs for every page kind.
     */
    public void initDiskRoot() {
        if (mType == 0) {
            pathStack.clear();
            this.rootPath = getDiskRoot();
            pushPath(FileItem.fromPathAndName(rootPath, mContext.getString(R.string.label_my_disk_name)));
            refreshAll();
        }
        if (!PreferenceStore.getInstance().isFileNotified(String.valueOf(UserManager.getInstance().getId()))) {
            FileQueryManager.getInstance().scanPath(rootPath);
            PreferenceStore.getInstance().markFileNotified(String.valueOf(UserManager.getInstance().getId()));
        }
    }

    /**
     * Derived from FileStore.currentDir on each call, so it follows that field whenever it
     * changes.
     */
    private String getDiskRoot() {
        return new File(FileStore.currentDir).getAbsolutePath();
    }

    /**
     * Opens the name dialog on the current folder, with this presenter passed as its listener.
     */
    @Override
    public void onOpenPreview(Context context) {
        RenameDialog.show(context, this, getCurrentPath());
    }

    /**
     * Rejects a name whose path already exists, or whose full path fails FileUtils2's length
     * check; each case shows its own toast.
     */
    @Override
    public boolean isValidName(String path, String name) {
        File newFile = new File(path + "/" + name);
        if (newFile.exists()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_error_exist);
            return false;
        }
        if (!FileUtils2.isNameWithinLimit(newFile.getPath())) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_too_long);
            return false;
        }
        return true;
    }

    /**
     * Creates a folder named name inside path. On the SD card it needs granted URI access and goes
     * through DocumentFile; elsewhere it uses File.mkdirs and scans the new folder. The list is
     * reloaded after each attempt, except when permission is requested instead.
     */
    @Override
    public void onNameChanged(String path, String name) {
        // Without granted SD-card URI access the host is asked for it and nothing is created; the
        // SD-card page (kind 3) always takes this check.
        if ((mType == 3 || SdCardFileHelper.isOnSdCard(path)) && !SdCardFileHelper.checkUriPermission()) {
            fileManager.getHost().requestSdCardPermission();
            return;
        }
        if (SdCardFileHelper.isOnSdCard(path)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The SD card root maps to the root document, and deeper folders are resolved from
                // their File path.
                DocumentFile root = SdCardFileHelper.isSdCardRoot(path) ? SdCardFileHelper.getSdCardRootDocument() : SdCardFileHelper.resolveSdCardFile(new File(path));
                if (root != null) {
                    DocumentFile file = root.createDirectory(name);
                    if (file != null) {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_success);
                    } else {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
                    }
                }
            } else if (mType == 3) {
                // Below Lollipop the SD-card page requests permission instead; other pages fall
                // through to the reload without creating anything.
                fileManager.getHost().requestSdCardPermission();
                return;
            }
        } else {
            String absoluteName = path + "/" + name;
            // mkdirs also creates missing parents, so a name containing slashes yields nested
            // folders.
            if (new File(absoluteName).mkdirs()) {
                FileQueryManager.getInstance().scanPath(absoluteName);
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_success);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
            }
        }
        reload(false);
    }

    /**
     * Leaves search mode in the crumbs. On the result crumb it pops that crumb; otherwise it
     * rebuilds the trail from the root to the current folder, labelling the root crumb. Example:
     * root /r and current /r/a/b give [root label, /r/a, current]. searchResults is cleared in
     * both cases.
     */
    @Override
    public void stopSearchUi() {
        if (isCurrentFavorite()) {
            pathStack.remove(pathStack.size() - 1);
        } else {
            FileItem currentPath = getCurrentDir();
            List<FileItem> items = new ArrayList<>();
            String rootPath = getRootPath();
            File item = new File(getCurrentDir().getPath());
            // Walks up one parent per step and stops at the root; the current crumb is added after
            // the loop so it keeps its own name.
            while (!TextUtils.equals(item.getAbsolutePath(), rootPath)) {
                item = item.getParentFile();
                if (TextUtils.equals(item.getAbsolutePath(), rootPath)) {
                    String rootLabel = getRootLabel();
                    items.add(0, FileItem.fromPathAndName(item.getAbsolutePath(), rootLabel));
                } else {
                    items.add(0, FileItem.fromPath(item.getAbsolutePath()));
                }
            }
            items.add(currentPath);
            pathStack.clear();
            pathStack.addAll(items);
        }
        this.searchResults = null;
        rebuildCrumbs();
    }

    @NonNull
    private String getRootLabel() {
        String rootLabel = "";
        // The label follows the page's kind (mType), which differs from the tab position when there
        // is no SD card. A kind outside 0, 2, 3 and 4 gives an empty label.
        switch (mType) {
            case 0:
                rootLabel = mContext.getString(R.string.label_disk_name);
                break;
            case 2:
                rootLabel = mContext.getString(R.string.label_disk_category_phone);
                break;
            case 3:
                rootLabel = mContext.getString(R.string.label_disk_category_sdcard);
                break;
            case 4:
                rootLabel = mContext.getString(R.string.label_disk_category_other_app);
                break;
        }
        return rootLabel;
    }

    @Override
    public int getCategoryFilter() {
        return pathMode;
    }

    /**
     * A non-zero filter saves the full trail, leaves only the root crumb and loads via
     * FileLoadTask; switching back to 0 restores the saved trail and reloads. Setting the mode
     * already in effect does nothing, which keeps savedStack from being overwritten by the
     * root-only sublist.
     */
    @Override
    public void setCategoryFilter(int mode) {
        if (this.pathMode == mode)
            return;
        this.pathMode = mode;
        if (this.pathMode != 0) {
            setEditable(true);
            savedStack = pathStack;
            // subList is a view backed by the saved list, so the root crumb is shared with
            // savedStack.
            pathStack = pathStack.subList(0, 1);
            new FileLoadTask(this, getRootPath(), fileManager.getCurrentTab()).execute();
        } else {
            pathStack = savedStack;
            savedStack = null;
            reload(false);
        }
        rebuildCrumbs();
    }

    /**
     * Takes a finished listing, releases the editable state and merges the current selection into
     * it before rebuilding rows.
     */
    @Override
    public void onListChanged(List<U9File> files) {
        setEditable(false);
        mergeSelection(files, getSelectedFiles());
        notifyDataChanged();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    /**
     * Always true, so a long click on any row selects it.
     */
    public boolean isSearchActive() {
        return true;
    }

    public boolean canEnterItem() {
        return true;
    }

    @Override
    public boolean canNavigateUp() {
        return true;
    }

    /**
     * Row model that adds category labels, search-keyword highlighting and per-tab delete rules on
     * top of the shared file row.
     */
    private static class DiskFileItem extends com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem {
        private final FileListModel owner;
        private String searchKeyword;

        public DiskFileItem(FileListModel owner, U9AbstractFile file) {
            super(owner, file);
            this.owner = owner;
        }

        public void setSearchKeyword(String key) {
            this.searchKeyword = key;
        }

        /**
         * A folder with a category label shows "label | name", with the label and bar in the
         * FileListName style and the name in the alias style. Example: label Photos and name DCIM
         * give "Photos | DCIM", styled over ranges 0 to 8 and 9 to 13 (end exclusive). Otherwise,
         * a set keyword with a controller attached highlights its first case-insensitive match.
         */
        @Override
        public CharSequence getName(Context context) {
            if (file.isUnknownType()) {
                String categoryLabel = GatherCategoryFileHelper.getCategoryLabelByPath(context, file.getPath());
                if (!TextUtils.isEmpty(categoryLabel)) {
                    String label = categoryLabel + " | " + file.getName();
                    int cateLength = (categoryLabel + " | ").length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(label);
                    TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.FileListName);
                    TextAppearanceSpan span2 = new TextAppearanceSpan(context, R.style.FileListName_Alia);
                    builder.setSpan(span, 0, cateLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(span2, cateLength, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return builder;
                }
            }
            // Without a keyword the name is shown trimmed.
            if (TextUtils.isEmpty(searchKeyword)) {
                String fileName = file.getName().trim();
                return new SpannableStringBuilder(fileName);
            } else if (owner instanceof DiskFileManager && ((DiskFileManager) owner).getFileManager().hasController()) {
                String fileName = file.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(searchKeyword.toLowerCase())) {
                    // Example: name Report.pdf and keyword PORT match at index 2, so characters 2
                    // to 5 are coloured.
                    int start = fileName.toLowerCase().indexOf(searchKeyword.toLowerCase());
                    SpannableStringBuilder builder = new SpannableStringBuilder(fileName);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(DisplayUtils.getColor(R.color.color_primary));
                    builder.setSpan(colorSpan, start, start + searchKeyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    return builder;
                } else {
                    return super.getName(context);
                }
            } else {
                return super.getName(context);
            }
        }

        /**
         * Storage entries tagged External or Internal show no info line.
         */
        @Override
        public CharSequence getFileInfo(Context context) {
            if (file.getTag().equals("External")) {
                return null;
            } else if (file.getTag().equals("Internal")) {
                return null;
            }
            return super.getFileInfo(context);
        }

        /**
         * Rows are selectable only while the owner shows checkboxes.
         */
        @Override
        public boolean isSelectable() {
            if (!owner.showCheckbox.get())
                return false;
            return super.isSelectable();
        }

        @Override
        public boolean handleLongClick() {
            if (owner instanceof DiskFileManager && ((DiskFileManager) owner).isSearchActive()) {
                ((DiskFileManager) owner).onItemSelected(this);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Deletable only on tabs 0, 2, 3 and 4 of a DiskFileManager owner; tab 1 or any other
         * value returns false.
         */
        @Override
        public boolean canDelete() {
            if (owner instanceof DiskFileManager) {
                int currentTab = ((DiskFileManager) owner).getFileManager().getCurrentTab();
                return currentTab == 0
                        || currentTab == 2
                        || currentTab == 3
                        || currentTab == 4;
            } else {
                return false;
            }
        }
    }
}
