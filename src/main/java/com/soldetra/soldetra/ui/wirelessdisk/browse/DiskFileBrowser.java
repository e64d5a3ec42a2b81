/*
 * Browses one storage root, picked by the constructor's index, as a stack of path items whose top
 * is the folder on screen. Folder reads run on the shared executor or through FileLoadTask, and
 * the selection of the old list is copied onto the new one. onPathChanged then sorts the files,
 * wraps each in a DiskFileItem and pushes change notifications to the bound view. Searches either
 * page through FileQueryManager (fetchPage) or run a FileSearchTask (showSearchUi), and their
 * results return through onFilesListed or appendPage. Two flags stop re-entry: the inherited
 * loading flag guards folder reads, and loading2 guards rebuilding the item list.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.ui.wirelessdisk.fileload.FileLoadTask;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.SdCardFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the FileListModel callbacks so the load and search tasks created here can report
 * their results back to this browser.
 */
public class DiskFileBrowser extends BaseFileBrowser implements FileListModel.SelectionCallback, FileListModel.FileActionListener {

    /**
     * Display name of the root entry pushed by the constructor; only indexes 0, 2, 3 and 4 set it,
     * so any other index leaves it and rootPath null.
     */
    private String mRootName;
    private String rootPath;
    /**
     * Paging state used by refreshSearch; it is reset before each fetch so that the first page
     * replaces the list instead of being appended to it.
     */
    private PageList<U9File> listener = new PageList<>();
    /**
     * Returned as the category filter; zero means normal folder-by-folder navigation, and any
     * other value means a flattened load from the root through FileLoadTask.
     */
    private int navDepth;
    /**
     * Holds the full path stack while navDepth is non-zero, so it can be put back when navDepth
     * returns to zero.
     */
    private List<com.soldetra.soldetra.ui.entity.FileItem> savedStack;
    /**
     * The most recent FileSearchTask; a new search cancels it before starting, and appendPage
     * clears it.
     */
    private FileSearchTask loadTask;
    /**
     * Re-entry guard for onPathChanged and appendItems; while it is true, any further call to
     * either method returns without doing anything.
     */
    private boolean loading2 = false;

    /**
     * The index chooses the root, for example 2 gives host.getExternalPath() with the phone label.
     * Depth starts at zero and the root is pushed as the first stack entry, so every later folder
     * is pushed above it.
     */
    public DiskFileBrowser(Context context, ChooseViewModel host, int i) {
        super(context, host, i);
        switch (i) {
            case 0:
                rootPath = getInternalPath();
                mRootName = mContext.getString(R.string.label_disk_name);
                break;

            case 2:
                rootPath = host.getExternalPath();
                mRootName = mContext.getString(R.string.label_disk_category_phone);
                break;

            case 3:
                rootPath = host.getSecondaryPath();
                mRootName = mContext.getString(R.string.label_disk_category_sdcard);
                break;

            case 4:
                // A fixed subfolder under the primary external storage directory, joined by plain
                // string concatenation.
                rootPath = Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/Download";
                mRootName = mContext.getString(R.string.label_disk_category_other_app);
                break;

            default:
                break;
        }

        navDepth = 0;
        pushItem(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(rootPath, mRootName));
    }

    @Override
    public void attachFileManager(FileListView fileManager) {
        // The constructor only pushes the root, so the first listing happens here, once a view
        // exists to show it.
        super.attachFileManager(fileManager);
        refreshListing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(U9AbstractFile item) {
        com.soldetra.soldetra.ui.entity.FileItem pathItem;
        if (item.getTag().equals("Internal")) {
            pathItem = com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(item.getPath(),
                    mContext.getString(R.string.label_file_chooser_internal_storage));
            pathItem.setTag("Internal");
        } else if (item.getTag().equals("External")) {
            pathItem = com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(item.getPath(),
                    mContext.getString(R.string.label_file_chooser_sdcard_storage));
            pathItem.setTag("External");
        } else {
            pathItem = com.soldetra.soldetra.ui.entity.FileItem.fromPath(item.getPath());
        }
        pushItem(pathItem);
        refreshListing();
        if (host.isFileManagerReady()) {
            ChooserSingleton.getInstance().clearSelection();
        }
    }

    /**
     * Lists the folder (hidden entries follow host.isShowAllFiles()) and gives each entry a path
     * relative to the internal root by removing its first match, e.g. root /a/b and entry
     * /a/b/docs/x.txt yield /docs/x.txt.
     */
    public List<U9AbstractFile> listShared(String path) {
        List<U9AbstractFile> files = new ArrayList<>();
        for (String item : FileShareTasks.listFiles2(path, host.isShowAllFiles())) {
            U9File f = new U9File(item);
            String part = item.replaceFirst(getInternalPath(), "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    public String resolveInternal(String path) {
        // java.io.File collapses the doubled slash when path already starts with "/", so root /a/b
        // and /docs give /a/b/docs.
        return new File(getInternalPath() + "/" + path).getPath();
    }

    public String getInternalRoot() {
        return getInternalPath();
    }

    /**
     * Same as listShared, but it always skips hidden entries whatever the host setting, and makes
     * paths relative to the external path.
     */
    public List<U9AbstractFile> listPhone(String path) {
        List<U9AbstractFile> files = new ArrayList<>();
        for (String item : FileShareTasks.listNonHidden(path)) {
            U9File f = new U9File(item);
            String part = item.replaceFirst(host.getExternalPath(), "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    public String resolvePhone(String path) {
        return new File(host.getExternalPath() + "/" + path).getPath();
    }

    public String getPhoneRoot() {
        return host.getExternalPath();
    }

    public List<U9AbstractFile> listSdcard(String path) {
        List<U9AbstractFile> files = new ArrayList<>();
        for (String item : FileShareTasks.listNonHidden(path)) {
            U9File f = new U9File(item);
            String part = item.replaceFirst(host.getSecondaryPath(), "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    public String resolveSdcard(String path) {
        // With no SD card present the result is an empty string, not a path.
        if (!host.hasSdCard()) {
            return "";
        }

        return new File(host.getSecondaryPath() + "/" + path).getPath();
    }

    public String getSdcardRoot() {
        return host.getSecondaryPath();
    }

    @Override
    public void refreshSearch(String path) {
        listener.reset();
        fetchPage(listener, new FileQueryManager.ScanCallback() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onResult(List<U9File> files) {
            }
        });
    }

    /**
     * Flattens the whole subtree below path and makes each entry relative to the internal root,
     * building a new U9File from each path.
     */
    public List<U9AbstractFile> listInternalAll(String path) {
        List<U9AbstractFile> files = new ArrayList<>();

        String root = getInternalPath();
        List<U9File> tempList = collectFilesRecursive(path);
        for (U9File item : tempList) {
            U9File f = new U9File(item.getPath());
            String part = item.getPath().replaceFirst(root, "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    /**
     * Flattens the subtree below path like listInternalAll, but makes each entry relative to the
     * external path.
     */
    public List<U9AbstractFile> listPhoneAll(String path) {
        List<U9AbstractFile> files = new ArrayList<>();

        String root = host.getExternalPath();

        List<U9File> tempList = collectFilesRecursive(path);
        for (U9File item : tempList) {
            U9File f = new U9File(item.getPath());
            String part = item.getPath().replaceFirst(root, "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    /**
     * Flattens the subtree below basePath like listInternalAll, but makes each entry relative to
     * the secondary path.
     */
    public List<U9AbstractFile> listSdcardAll(String basePath) {
        List<U9AbstractFile> files = new ArrayList<>();

        String root = host.getSecondaryPath();

        List<U9File> tempList = collectFilesRecursive(basePath);
        for (U9File item : tempList) {
            U9File f = new U9File(item.getPath());
            String part = item.getPath().replaceFirst(root, "");
            f.parseFile(part, false);    // rel path
            files.add(f);
        }
        return files;
    }

    /**
     * Depth-first walk: each entry is added before its children, and only entries whose type is
     * unknown are descended into.
     */
    private List<U9File> collectFilesRecursive(String path) {
        List<U9File> list = new ArrayList<>();

        List<String> childs = FileShareTasks.listFiles2(path, host.isShowAllFiles());
        for (String child : childs) {
            U9File f = new U9File(child);
            list.add(f);

            if (f.isUnknownType()) {
                list.addAll(collectFilesRecursive(child));
            }
        }

        return list;
    }

    @Override
    public void updateFilesList(boolean visible, List<? extends U9AbstractFile> files) {
        if (loading.get()) {
            return;
        }

        if (visible) {
            loading.set(true);
        }

        List<U9File> read = new ArrayList<>();

        // When isCurrentFolder holds, the stored search results are shown again and the disk is
        // not read.
        if (isCurrentFolder()) {
            read.addAll(searchResults);

            // 合并
            mergeSelection(read, files);

            onPathChanged();
            if (visible) {
                loading.set(false);
            }
            return;
        }

        if (navDepth != 0) {

            // A non-zero depth loads the flattened view from the root; the result arrives later
            // through onListChanged.
            setLoading(true);

            FileLoadTask loadTask = new FileLoadTask(this, getRootPath(), host.getCurrentTab());
            loadTask.execute();
        } else {

            AppConfig.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean showHidden = host.isShowAllFiles();

                    // mType 0 lists every entry; other types list through listFilteredFiles.
                    // Hidden entries follow host.isShowAllFiles().
                    if (mType == 0) {
                        for (String path : FileShareTasks.listFiles2(currentPath(), showHidden)) {
                            U9File f = new U9File(path);
                            read.add(f);
                        }
                    } else {
                        for (String path : FileShareTasks.listFilteredFiles(currentPath(), showHidden)) {
                            U9File f = new U9File(path);
                            read.add(f);
                        }
                    }

                    // 合并
                    mergeSelection(read, files);

                    // Runs on the executor thread; onPathChanged then queues its own executor task
                    // to build the items.
                    onPathChanged();

                    if (visible) {
                        loading.set(false);
                    }
                }
            });
        }
    }

    /**
     * Replaces this.files with read, then copies each previous entry's selection flag onto the
     * first entry in read with the same path. Previous entries that are not in read are dropped.
     * The selected count is then recounted from the new list.
     */
    private void mergeSelection(List<U9File> read, List<? extends U9AbstractFile> files) {
        this.files = read;

        if (files != null) {
            // 如果存在选中的文件夹，切换过来要保持选中的状态
            for (U9AbstractFile selected : files) {
                for (U9AbstractFile one : this.files) {
                    if (TextUtils.equals(selected.getPath(), one.getPath())) {
                        one.setSelected(selected.isSelected());
                        break;
                    }
                }
            }
        }

        // 更新选中的状态
        selectedCount.set(getSelectedFiles().size());
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Marks the search as running, cancels any FileSearchTask still running, and shows the
     * searching indicator while searchActive is set. The query uses searchKeyword, searchBasePath,
     * the paging state and whether tab 0 is current. The first page goes to onFilesListed and
     * later pages go to appendPage. The page counter moves on only after the page is applied, and
     * then the caller's callback runs.
     */
    public void fetchPage(final PageList<U9File> sortState, final FileQueryManager.ScanCallback callback) {
        searching.set(true);

        /** 取消旧任务 */
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        if (searchActive) {
            notifyRefresh(searchActive);
        }

        FileQueryManager.getInstance().searchFiles(searchKeyword, searchBasePath, sortState, host.getCurrentTab() == 0, new FileQueryManager.ScanCallback() {
            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void onResult(List<U9File> files) {
                if (sortState.isFirstPage()) {
                    onFilesListed(files);
                } else {
                    appendPage(files);
                }
                sortState.nextPage();
                callback.onResult(files);
            }

            @Override
            public void onError(int code, String message) {
                // Errors are only forwarded; the list and the search flags are left unchanged.
                callback.onError(code, message);
            }
        });
    }

    /**
     * Adds the page to searchResults, casting it on the assumption that its entries are U9File.
     * For the current folder, files then points to that same list object. The new items are
     * appended, and the search state is cleared.
     */
    public void appendPage(List<? extends U9AbstractFile> files) {
        // 成功后更新搜索结果
        if (searchResults != null) {
            searchResults.addAll((Collection<? extends U9File>) files);
        }
        if (isCurrentFolder()) {
            this.files = searchResults;
        }
        appendItems(files);
        searching.set(false);
        searchActive = false;
        loadTask = null;
    }

    @Override
    public void showSearchUi() {
        searching.set(true);

        /** 取消旧任务 */
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        if (searchActive) {
            notifyRefresh(searchActive);
        }

        loadTask = new FileSearchTask(this, searchBasePath, searchKeyword);
        loadTask.execute();
    }

    @Override
    public void onPathChanged() {
        if (loading2) {
            return;
        }
        loading2 = true;

        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils2.sortFiles(files, getViewMode());

                    final List<FileItem> list = new ArrayList<>();
                    for (U9AbstractFile theFile : files) {
                        DiskFileItem item = new DiskFileItem(DiskFileBrowser.this, theFile);
                        if (getHost().isFileManagerReady()) {
                            item.setSearchKeyword(searchKeyword);
                        }
                        list.add(item);
                    }
                    selectables = list;

                    notifyPropertyChanged(26);
                    notifyPropertyChanged(32);

                    if (mType == 0) {
                        emptyState.set(files.isEmpty() && !pendingRefresh);
                        refreshing.set(false);
                    } else {
                        emptyState.set(false);
                        refreshing.set(files.isEmpty() && !pendingRefresh);
                    }

                    loading2 = false;
                    if (null != host) {
                        host.dismissProgress();
                    }

                    // 刷新结束
                    if (getHost().isFileManagerReady() && !searchActive) {
                        // loading2 is already false here, so this call switches the searching
                        // indicator off.
                        notifyRefresh(loading2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and adds items to the existing selectables instead of replacing
     * them, then notifies only one property; the empty state is still judged from this.files.
     */
    public void appendItems(final List<? extends U9AbstractFile> newFiles) {
        if (loading2) {
            return;
        }
        loading2 = true;

        try {
            List<FileItem> list = new ArrayList<>();
            for (U9AbstractFile theFile : newFiles) {
                DiskFileItem item = new DiskFileItem(DiskFileBrowser.this, theFile);
                if (getHost().isFileManagerReady()) {
                    item.setSearchKeyword(searchKeyword);
                }
                list.add(item);
            }
            selectables.addAll(list);

            if (mType == 0) {
                emptyState.set(files.isEmpty() && !pendingRefresh);
                refreshing.set(false);
            } else {
                emptyState.set(false);
                refreshing.set(files.isEmpty() && !pendingRefresh);
            }

            loading2 = false;
            if (null != host) {
                host.dismissProgress();
            }

            // 刷新结束
            if (getHost().isFileManagerReady() && !searchActive) {
                notifyRefresh(loading2);
            }
            notifyPropertyChanged(26);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyRefresh(boolean refreshing) {
        // Nothing is sent while the file manager is not ready.
        if (getHost().isFileManagerReady()) {
            getHost().getFileManager().setSearching(refreshing);
        }
    }

    /**
     * For type 0 it clears the stack and sets the internal path as the root again, with the "my
     * disk" label. Whatever the type, rootPath is scanned once per user id, and the preference
     * mark makes later calls skip that scan.
     */
    public void resetToDisk() {
        if (mType == 0) {
            pathStack.clear();
            rootPath = getInternalPath();
            pushItem(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(rootPath, mContext.getString(R.string.label_my_disk_name)));
            refreshListing();
        }
        if (!PreferenceStore.getInstance().isFileNotified(String.valueOf(UserManager.getInstance().getId()))) {
            FileQueryManager.getInstance().scanPath(rootPath);
            PreferenceStore.getInstance().markFileNotified(String.valueOf(UserManager.getInstance().getId()));
        }
    }

    /**
     * Reads FileStore.currentDir on every call, so it follows any change to that field.
     */
    private String getInternalPath() {
        File file = new File(FileStore.currentDir);
        return file.getAbsolutePath();
    }

    @Override
    public void onOpenPreview(Context context) {
        RenameDialog.show(context, this, currentPath());
    }

    @Override
    public boolean isValidName(String path, String name) {
        File f = new File(path + "/" + name);
        if (f.exists()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_error_exist);
            return false;
        }

        if (!FileUtils2.isNameWithinLimit(f.getPath())) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_too_long);
            return false;
        }

        return true;
    }

    @Override
    public void onNameChanged(String path, String name) {
        if ((mType == 3 || SdCardFileHelper.isOnSdCard(path)) && !SdCardFileHelper.checkUriPermission()) {
            host.getHost().requestSdCardPermission();
            return;
        }

        if (SdCardFileHelper.isOnSdCard(path)) {
            // On Lollipop and later the folder is made through DocumentFile; if no document can be
            // resolved, no message is shown at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFile documentFile;
                if (SdCardFileHelper.isSdCardRoot(path)) {
                    documentFile = SdCardFileHelper.getSdCardRootDocument();
                } else {
                    documentFile = SdCardFileHelper.resolveSdCardFile(new File(path));
                }
                if (documentFile != null) {
                    DocumentFile newdb = documentFile.createDirectory(name);
                    if (newdb != null) {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_success);
                    } else {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
                    }
                }
            } else {
                // Below Lollipop only type 3 asks for permission and returns; other types fall
                // through and just reload, with nothing created.
                if (mType == 3) {
                    host.getHost().requestSdCardPermission();
                    return;
                }
            }
        } else {
            // 创建文件夹
            File file = new File(path + "/" + name);
            // On success the parent folder is scanned so the media index picks up the new folder.
            if (file.mkdirs()) {
                // 更新系统文件列表
                FileQueryManager.getInstance().scanPath(path);
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_success);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
            }
        }

        // 更新文件列表
        reloadFiles(false);
    }

    @Override
    public void hideSearchUi() {

        if (isCurrentFolder()) {
            pathStack.remove(pathStack.size() - 1);
        } else {
            com.soldetra.soldetra.ui.entity.FileItem target = currentItem();
            List<com.soldetra.soldetra.ui.entity.FileItem> paths = new ArrayList<>();
            final String startPath = getRootPath();
            File file = new File(currentItem().getPath());
            while (true) {
                if (TextUtils.equals(file.getAbsolutePath(), startPath)) {
                    break;
                }
                // Stops at the top of the filesystem, so an item outside the root gets every
                // ancestor on the stack with a plain name.
                if (file.getParentFile() == null) {
                    break;
                }
                file = file.getParentFile();

                if (TextUtils.equals(file.getAbsolutePath(), startPath)) {
                    String title = getTabTitle();
                    paths.add(0, com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(file.getAbsolutePath(), title));
                } else {
                    paths.add(0, com.soldetra.soldetra.ui.entity.FileItem.fromPath(file.getAbsolutePath()));
                }
            }
            paths.add(target);
            pathStack.clear();
            pathStack.addAll(paths);
        }

        searchResults = null;
        rebuildItems();
    }

    @NonNull
    private String getTabTitle() {
        String title = "";
        switch (host.getCurrentTab()) {
            case 0:
                title = mContext.getString(R.string.label_disk_name);
                break;

            case 2:
                title = mContext.getString(R.string.label_disk_category_phone);
                break;

            case 3:
                title = mContext.getString(R.string.label_disk_category_sdcard);
                break;

            case 4:
                title = mContext.getString(R.string.label_disk_category_other_app);
                break;

            default:
                break;
        }
        return title;
    }

    @Override
    public int getCategoryFilter() {
        return navDepth;
    }

    @Override
    public void setCategoryFilter(int spanCount) {
        if (navDepth == spanCount) {
            return;
        }

        navDepth = spanCount;
        if (navDepth != 0) {
            setLoading(true);
            savedStack = pathStack;
            pathStack = pathStack.subList(0, 1);

            FileLoadTask loadTask = new FileLoadTask(this, getRootPath(), host.getCurrentTab());
            loadTask.execute();
        } else {
            pathStack = savedStack;
            savedStack = null;
            reloadFiles(false);
        }

        rebuildItems();
    }

    @Override
    public void onListChanged(List<U9File> files) {
        setLoading(false);

        List<U9AbstractFile> selected = getSelectedFiles();
        // 合并
        mergeSelection(files, selected);

        onPathChanged();
    }

    /**
     * Always true, so a long press on an item always reaches onItemSelected.
     */
    public boolean canOpenInNewTab() {
        return true;
    }

    @Override
    public boolean isAtRoot() {
        return true;
    }

    /**
     * List row for one file; it can show a category prefix or highlight the search keyword.
     */
    private static class DiskFileItem extends FileItem {

        private final FileListModel owner;
        private String searchKeyword;

        public DiskFileItem(FileListModel owner, U9AbstractFile theFile) {
            super(owner, theFile);
            this.owner = owner;
        }

        public void setSearchKeyword(String searchKeyword) {
            this.searchKeyword = searchKeyword;
        }

        @Override
        public CharSequence getName(Context context) {
            if (file.isUnknownType()) {
                String categoryLabel = GatherCategoryFileHelper.getCategoryLabelByPath(context, file.getPath());
                if (!TextUtils.isEmpty(categoryLabel)) {
                    String text = categoryLabel + " | " + file.getName();
                    int count = (categoryLabel + " | ").length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(new TextAppearanceSpan(context, R.style.FileListName), 0, count - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new TextAppearanceSpan(context, R.style.FileListName_Alia), count, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ssb;
                }
            }

            // 包含关键字
            if (!TextUtils.isEmpty(searchKeyword)) {
                if (owner instanceof DiskFileBrowser) {
                    if (((DiskFileBrowser) owner).getHost().isFileManagerReady()) {
                        String name = file.getName();
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(searchKeyword.toLowerCase())) {
                            int start = name.toLowerCase().indexOf(searchKeyword.toLowerCase());
                            SpannableStringBuilder ssb = new SpannableStringBuilder(name);
                            ssb.setSpan(new ForegroundColorSpan(DisplayUtils.getColor(R.color.color_primary)), start, start + searchKeyword.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            return ssb;
                        }
                    }
                }
                return super.getName(context);
            } else {
                String name = file.getName().trim();
                return new SpannableStringBuilder(name);
            }
        }

        @Override
        public CharSequence getFileInfo(Context context) {
            // Storage-root entries tagged "External" or "Internal" show no info line.
            if (file.getTag().equals("External")) {
                return null;
            }
            if (file.getTag().equals("Internal")) {
                return null;
            }
            return super.getFileInfo(context);
        }

        @Override
        public boolean isSelectable() {
            // Items can't be selected while the owner hides checkboxes.
            if (!owner.showCheckbox.get()) {
                return false;
            }
            return super.isSelectable();
        }

        @Override
        public boolean handleLongClick() {
            if (owner instanceof DiskFileBrowser) {
                if (((DiskFileBrowser) owner).canOpenInNewTab()) {
                    ((DiskFileBrowser) owner).onItemSelected(this);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean canDelete() {
            if (owner instanceof DiskFileBrowser) {
                int tab = ((DiskFileBrowser) owner).getHost().getCurrentTab();
                return tab == 0 || tab == 2 || tab == 3;
            }
            return false;
        }
    }
}
