/*
 * Shared presenter for the file-manager pages: it keeps a stack of directories (pathStack) that
 * the breadcrumbs are built from, the current file list and its wrapped row items, a selection
 * count mirrored to the FileManagerPanel, and search state. Navigation (onItemClick,
 * onCountChanged, goBack) edits the stack and then calls refreshAll, which rebuilds the crumbs,
 * leaves selection mode and asks the subclass to load the list through updateList. File actions
 * check for the SD card permission where needed, then run through FileShareTasks,
 * FileTransferHelper or the app executor, and afterwards reload or repeat the search. Cut, copy
 * and paste requested while the page is paused are stored in the pending fields and replayed by
 * onResume. Preview results come back through handlePreviewResult and onResult.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.os.AsyncTask;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.adapter.FavoriteManager;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.preview.PreviewActivity;
import com.soldetra.soldetra.ui.preview.PreviewFragment;
import com.soldetra.soldetra.ui.widget.FileDetailFragment;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateFileGroup;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.ui.wirelessdisk.server.ShareFileItem;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileTransferHelper;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.SdCardFileHelper;
import com.soldetra.soldetra.utils.ShareHelper;
import com.soldetra.soldetra.utils.TapThrottle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件管理各页面共用的处理逻辑
 */
public abstract class AbstractFileManagerPresenter extends FileListModel implements ChoosePathViewModel.ResultCallback, FileListModel.SelectionModeListener, FileListModel.FileOpenListener, FileListModel.RenameListener, FileListModel.FileOperationListener, FileListModel.ItemSelectListener {

    /**
     * Set only by the first attachView call. rebuildCrumbs checks it for null but
     * notifyViewChanged does not, so notifyViewChanged needs attachView to have run.
     */
    protected FileListView view;
    /**
     * Changed only through setEditable.
     */
    public final ObservableBoolean editable = new ObservableBoolean(false);
    public final ObservableBoolean hasData = new ObservableBoolean(false);
    public final ObservableBoolean refreshing = new ObservableBoolean(false);
    /**
     * The no-argument ObservableBoolean starts false; onFilesListed sets it back to false when
     * results arrive.
     */
    public final ObservableBoolean searchRunning = new ObservableBoolean();
    // Empty-folder flags: the disk tab's own and any other tab's (DiskFileManager), and a
    // gallery page's (CategoryPage).
    public final ObservableBoolean emptyMyDisk = new ObservableBoolean(false);
    public final ObservableBoolean emptyOther = new ObservableBoolean(false);
    public final ObservableBoolean emptyState = new ObservableBoolean(false);
    /**
     * Cast to Activity in openPreview; the transfer and gallery methods return without acting
     * unless it is a FragmentActivity.
     */
    protected Context mContext;
    /**
     * Supplies the sort value, search keyword, dialogs, SD permission requests and the selection
     * count shown outside the list.
     */
    protected FileManagerPanel fileManager;
    //页面类型
    protected int mType;
    //判断presenter是否已经绑定到view
    private boolean mStarted = false;
    //界面不可见 此时不可以连续跳到下一个界面
    private boolean mPaused = true;
    //路径堆栈 便于返回上层目录
    protected List<FileItem> pathStack = new ArrayList<>();
    //根据路径堆栈构造的路径条目
    private List<CategoryItem> crumbs = new ArrayList<>();
    /**
     * The list that selection, preview and delete work on; a search replaces it with
     * searchResults, and onFileOpened casts it to ArrayList<U9File> on tab 1.
     */
    protected List<? extends U9AbstractFile> files = new ArrayList<>();
    /**
     * Row wrappers for the view; selection toggles and property notifications go to these, while
     * getSelectedFiles reads the flags on files.
     */
    List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> items = new ArrayList<>();
    /**
     * Scroll position saved per directory path, so returning to a folder can restore where the
     * list was.
     */
    private Map<String, ViewBindingAdapters.ScrollPosition> emptyStates = new HashMap<>();
    //跳转到预览界面后关闭预览界面 需要恢复
    private boolean hasPendingPreview = false;
    /**
     * Whether the preview to reopen holds previewable files or the other files; passed back to
     * collectPreviewFiles.
     */
    private boolean pendingPreviewFlag = false;
    /**
     * Position inside the preview to reopen after onResult.
     */
    private int pendingPreviewIndex = 0;
    //暂停时需要恢复的操作 和当前选择的文件
    private boolean pendingResume = false;
    private boolean pendingSelect = false;
    /**
     * Operation code for dispatchOperation to replay; only the last deferred request is kept.
     */
    private int pendingOperation = 1;
    /**
     * Operation type for startOperation to replay, paired with pendingFiles.
     */
    private int pendingOperationType = 4;
    private List<? extends U9AbstractFile> pendingFiles;
    /**
     * Set by startSearch and startSearchWith and cleared by onFilesListed; a new search cancels
     * the previous one first while it is set.
     */
    protected boolean searching = false;
    //预览列表中已选择的文件数
    private int previewOffset = 0;
    /**
     * Read from fileManager.getTabPadding(mType) when the view is first attached; setSortMode
     * changes it only here.
     */
    protected int sortMode;
    /**
     * Fetched lazily on the first bindIcon call.
     */
    protected ImageLoader thumbnailLoader;
    //搜索结果
    List<U9File> searchResults;
    /**
     * Cleared by cancelSearch, clearSearchKeyword and resetSearchName; delete, move and rename
     * reuse it to repeat the search.
     */
    String searchKeyword;
    //开始搜索时的路径
    String searchBasePath;
    /**
     * cancelSearch cancels it only while its status is RUNNING; onFilesListed sets it back to
     * null.
     */
    private FileSearchTask searchTask;
    /**
     * Placeholder crumb for search results; pushPath removes it before pushing any other entry, so
     * it can only sit on top of the stack.
     */
    private FileItem searchDir;

    /**
     * Stores its collaborators only; no view is bound and the page counts as paused until
     * attachView and onResume are called.
     */
    public AbstractFileManagerPresenter(Context context, FileManagerPanel panel, int type) {
        mContext = context;
        fileManager = panel;
        mType = type;
    }

    public FileManagerPanel getFileManager() {
        return fileManager;
    }

    /**
     * Only the first call takes effect, because mStarted stays true; later calls keep the first
     * view and sort value.
     */
    @CallSuper
    public void attachView(FileListView v) {
        if (!mStarted) {
            mStarted = true;
            view = v;
            sortMode = fileManager.getTabPadding(mType);
        }
    }

    public void setEditable(boolean editable) {
        this.editable.set(editable);
    }

    @CallSuper
    public void onResume() {
        // Cleared before replaying, so dispatchOperation and startOperation act now instead of
        // deferring again. The cut/copy request replays before the paste request.
        mPaused = false;
        //可以按照暂存的命令恢复动作
        if (pendingResume) {
            dispatchOperation(pendingOperation);
            pendingResume = false;
        }
        if (pendingSelect) {
            startOperation(pendingOperationType, pendingFiles);
            pendingSelect = false;
        }
    }

    @CallSuper
    public void onPause() {
        mPaused = true;
    }

    /**
     * True while a search refresh is pending, while any non-zero mode is active, or when there is
     * a parent directory; with stack [root], mode 0 and no pending refresh it returns false.
     */
    public boolean canGoBack() {
        if (pendingRefresh) {
            return true;
        }
        if (getMode() != 0) {
            return true;
        }
        return pathStack.size() > 1;
    }

    /**
     * Order of checks: a non-zero mode consumes the back press (mode 1 leaves selection, other
     * modes do nothing), then a pending refresh closes the search, then the stack pops one level.
     */
    public void goBack() {
        if (getMode() != 0) {
            if (getMode() == 1) {
                exitSelectionMode();
            }
            return;
        }
        if (pendingRefresh) {
            fileManager.dismissSearch();
            return;
        }
        //返回上层时判断当前目录是否为唯一目录 不是再返回
        if (pathStack.size() > 1) {
            // With a stack of 3 entries this passes 1, so entries 0 and 1 stay and the parent
            // becomes current.
            onCountChanged(pathStack.size() - 2);
        }
    }

    /**
     * Needs a non-empty pathStack, as getCurrentDir reads its last element; getCurrentName guards
     * the empty case itself.
     */
    public String getCurrentPath() {
        return getCurrentDir().getPath();
    }

    public String getCurrentName() {
        if (pathStack == null || pathStack.isEmpty()) {
            return "";
        }
        return getCurrentDir().getName();
    }

    public String getTitle() {
        return fileManager.getSearchHint();
    }

    protected FileItem getCurrentDir() {
        return pathStack.get(pathStack.size() - 1);
    }

    /**
     * Removing the search placeholder first keeps search results from staying under a real
     * directory in the crumbs.
     */
    public void pushPath(FileItem dir) {
        removeSearchDir();
        pathStack.add(dir);
    }

    public void removeSearchDir() {
        if (pathStack.contains(searchDir)) {
            pathStack.remove(searchDir);
            // Notifies the same property id that rebuildCrumbs uses, so the crumb bar updates.
            notifyPropertyChanged(73);
        }
    }

    /**
     * count is the index of the crumb to keep as the new top. With 4 entries and count 1, indices
     * 3 and 2 are removed and 2 remain; if count is already the top index nothing happens and no
     * refresh runs.
     */
    @Override
    public void onCountChanged(int count) {
        if (count == pathStack.size() - 1) {
            return;
        }
        for (int i = pathStack.size() - 1; i > count; i--) {
            pathStack.remove(i);
        }
        refreshAll();
    }

    @Override
    public void onItemClick(U9AbstractFile file) {
        // Every clicked entry is pushed as a path, taking the file's path as the next directory.
        pushPath(FileItem.fromPath(file.getPath()));
        refreshAll();
    }

    /**
     * Rebuilds the crumbs from the stack, closes the search panel when the page cannot navigate
     * up, leaves selection mode, reloads with reset, then refreshes the panel title and notifies
     * the view.
     */
    public void refreshAll() {
        rebuildCrumbs();
        if (!canNavigateUp()) {
            fileManager.dismissSearch();
        }
        exitSelectionMode();
        reload(true);
        fileManager.refreshTitle();
        notifyPropertyChanged(32);
    }

    /**
     * True when the top of the path stack is a directory; onFilesListed shows the results only in
     * that case.
     */
    public boolean isCurrentFavorite() {
        return getCurrentDir().isDirectory();
    }

    /**
     * Forwards reset to updateList as its partial argument, together with the files selected at
     * this moment.
     */
    public void reload(boolean reset) {
        updateList(reset, getSelectedFiles());
    }

    /**
     * Builds a fresh list with one ShareFileItem per stack entry, each given its stack index, then
     * swaps it in whole before notifying the view.
     */
    public void rebuildCrumbs() {
        List<CategoryItem> crumbs = new ArrayList<CategoryItem>();
        for (int i = 0; i < pathStack.size(); i++) {
            crumbs.add(new ShareFileItem(this, pathStack.get(i), i));
        }
        this.crumbs = crumbs;
        notifyPropertyChanged(73);
        if (view != null) {
            // Scrolls the view to the end.
            view.scrollToBottom();
        }
    }

    public List<CategoryItem> getCrumbs() {
        return crumbs;
    }

    public boolean isFileManager() {
        // True only for CategoryPage subclasses.
        return this instanceof CategoryPage;
    }

    public List<? extends com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> getItems() {
        return items;
    }

    @Override
    public void bindIcon(ImageView view, U9AbstractFile file, int shape) {
        if (thumbnailLoader == null) {
            thumbnailLoader = ImageLoader.getInstance();
        }
        thumbnailLoader.display(view, file, shape);
    }

    /**
     * Returns the saved scroll position for the current path; an empty path, a path never saved or
     * a saved null all give a new position 0.
     */
    public ViewBindingAdapters.ScrollPosition getEmptyState() {
        if (TextUtils.isEmpty(getCurrentPath())) {
            return new ViewBindingAdapters.ScrollPosition(0);
        }
        ViewBindingAdapters.ScrollPosition pos = null;
        String key = getCurrentPath();
        if (emptyStates != null && key != null) {
            if (emptyStates.containsKey(key)) {
                pos = emptyStates.get(key);
            }
        }
        if (pos == null) {
            pos = new ViewBindingAdapters.ScrollPosition(0);
        }
        return pos;
    }

    public void setEmptyState(ViewBindingAdapters.ScrollPosition position) {
        // Positions are keyed by path, so nothing is stored when there is no current path.
        if (getCurrentPath() == null) {
            return;
        }
        emptyStates.put(getCurrentPath(), position);
    }

    /**
     * Switches to mode 1 only from mode 0 and notifies every row through property 84 to redraw its
     * checkbox; the panel is told to start select mode even if the page was already selecting.
     */
    public void enterSelectionMode() {
        if (getMode() == 0) {
            setMode(1);
            showCheckbox.set(true);
            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : items) {
                item.notifyPropertyChanged(84);
            }
        }
        if (fileManager != null) {
            fileManager.startSelectMode();
        }
    }

    /**
     * Toggles one row and keeps selectedCount in step. A group row toggles all its children, a row
     * inside a group updates the group flag, and a plain row just flips; the first selection
     * enters selection mode and removing the last one leaves it. Taps that come too fast are
     * dropped.
     */
    @Override
    public void onItemSelected(com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item) {
        if (TapThrottle.isRapidTap()) {
            return;
        }
        int count = selectedCount.get();
        boolean wasSelected = item.isSelected();
        // Deselecting the only selected row ends selection mode at once, and exitSelectionMode
        // clears every flag and the count.
        if (wasSelected) {
            if (count - 1 <= 0) {
                item.setSelected(wasSelected);
                exitSelectionMode();
                return;
            }
        }
        if (item instanceof DateFileGroup) {
            DateFileGroup group = (DateFileGroup) item;
            int groupCount = count;
            // The group's count changes only by the children that actually change: selecting a
            // group of 3 with 1 child already selected adds 2.
            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem child : group.getChildren()) {
                if (!wasSelected) {
                    if (!child.isSelected()) {
                        child.setSelected(true);
                        groupCount++;
                    }
                } else {
                    if (child.isSelected()) {
                        child.setSelected(false);
                        groupCount--;
                    }
                }
            }
            group.setSelected(!wasSelected);
            if (wasSelected) {
                if (groupCount <= 0) {
                    exitSelectionMode();
                    return;
                }
            } else if (count == 0 && groupCount > 0) {
                enterSelectionMode();
            }
            count = groupCount;
        } else {
            DateFileGroup fm = item.getFileManager();
            if (fm != null) {
                // Walks the siblings and stops at the first one still unselected; the group is
                // marked selected only if none is. Children A and B with B already selected:
                // tapping A selects it and then the group. If an unselected B comes before A, the
                // loop stops at B and A is selected below instead.
                if (!wasSelected) {
                    boolean hasGroupSelection = false;
                    for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem child : fm.getChildren()) {
                        boolean childSelected = child.isSelected();
                        if (child == item) {
                            child.setSelected(true);
                            count++;
                            childSelected = true;
                        }
                        if (!childSelected) {
                            hasGroupSelection = true;
                            break;
                        }
                    }
                    if (!item.isSelected()) {
                        item.setSelected(true);
                        count++;
                    }
                    if (!hasGroupSelection) {
                        fm.setSelected(true);
                    }
                    // A count of 1 means this was the first selection, so selection mode starts.
                    if (count == 1) {
                        enterSelectionMode();
                    }
                } else {
                    // Deselecting any child clears the group flag, because the group is no longer
                    // fully selected.
                    if (fm.isSelected()) {
                        fm.setSelected(false);
                    }
                    for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem child : fm.getChildren()) {
                        if (child == item) {
                            child.setSelected(false);
                            count--;
                        }
                    }
                }
            } else {
                item.setSelected(!wasSelected);
                if (!wasSelected) {
                    count++;
                    if (count == 1) {
                        enterSelectionMode();
                    }
                } else {
                    count--;
                }
            }
        }
        // Kept from going negative before it is published to both the field and the panel.
        if (count < 0) {
            count = 0;
        }
        selectedCount.set(count);
        fileManager.setSelectedCount(count);
    }


    /**
     * Works as a toggle: when canSelectAll is true every row is selected and the count becomes
     * files.size(); otherwise every row is cleared and the count becomes 0. With 10 files all
     * selected, it clears them.
     */
    public void selectAll() {
        boolean select = canSelectAll();
        int count = 0;
        if (select) {
            count = files.size();
        }
        selectedCount.set(count);
        fileManager.setSelectedCount(count);
        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : items) {
            item.setSelected(select);
        }
    }

    public boolean canSelectAll() {
        // True when nothing is selected or fewer than all files are; with an empty list and a
        // count of 0, the first clause still makes it true.
        return selectedCount.get() == 0 || selectedCount.get() < files.size();
    }

    /**
     * Clears the count and every row flag but leaves the mode unchanged.
     */
    public void clearSelection() {
        selectedCount.set(0);
        fileManager.setSelectedCount(0);
        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * Acts only in mode 1; other modes are left to their own handling.
     */
    public void exitSelectionMode() {
        if (getMode() == 1) {
            setMode(0);
            clearSelection();
            showCheckbox.set(false);
            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : items) {
                item.notifyPropertyChanged(84);
            }
            if (fileManager != null) {
                fileManager.exitSelectMode();
            }
        }
    }

    /**
     * Reads the selection flags on files, not on items, and returns them in list order; returns an
     * empty list when files is null or nothing is selected.
     */
    public List<U9AbstractFile> getSelectedFiles() {
        List<U9AbstractFile> result = new ArrayList<>();
        if (files != null) {
            for (U9AbstractFile file : files) {
                if (file.isSelected()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public List<String> getSelectedPaths() {
        List<String> result = new ArrayList<>();
        if (files != null) {
            for (U9AbstractFile file : files) {
                if (file.isSelected()) {
                    result.add(file.getPath());
                }
            }
        }
        return result;
    }

    /**
     * Tells the delete menu whether this is page type 3 and whether exactly one file is selected;
     * with none selected it only shows a toast.
     */
    public void confirmDeleteSelected(Context context) {
        int count = getSelectedFiles().size();
        if (count > 0) {
            RenameDialog.showDeleteMenu(context, this, mType == 3, count == 1);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
        }
    }

    @Override
    public void onDeleteConfirmed(final boolean asDelete) {
        // Paths are copied before exitSelectionMode, which clears the selection they are read
        // from.
        final List<String> paths = new ArrayList<String>();
        for (U9AbstractFile file : getSelectedFiles()) {
            paths.add(file.getPath());
        }
        exitSelectionMode();
        // On page type 3 a permanent delete needs the SD card permission; if it is missing the
        // permission is requested and nothing is deleted, although selection mode has already
        // ended.
        if (mType == 3 && asDelete) {
            if (!SdCardFileHelper.checkUriPermission()) {
                fileManager.getHost().requestSdCardPermission();
                return;
            }
        }
        // Runs on the app executor, not the UI thread. Files go to the recycle bin only when it is
        // enabled and asDelete is false; otherwise they are deleted outright. Either way count
        // holds the successes, so 3 paths with 2 done shows the partial-delete toast.
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                if (AppConfig.getInstance().isRecycleEnabled() && !asDelete) {
                    for (String path : paths) {
                        if (FileUtils.moveToRecycle(path)) {
                            count++;
                        }
                    }
                } else {
                    count = FileShareTasks.deleteFiles(paths);
                }
                if (count < paths.size()) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_partial);
                }
                // After deleting, the search is repeated when the panel has a controller, the
                // media index is rescanned for every path, and the list reloads without reset.
                if (fileManager.hasController()) {
                    research(searchKeyword);
                }
                FileQueryManager.getInstance().scanPaths(paths.toArray(new String[0]));
                AbstractFileManagerPresenter.this.reload(false);
            }
        });
    }


    @Override
    public void onFileOpened(U9AbstractFile file) {
        ArrayList<U9File> previewFiles;
        // On tab 1 the whole current list goes to the preview; on other tabs only files of the
        // same previewable kind as the opened file are collected.
        if (fileManager.getCurrentTab() == 1) {
            //该页签直接预览当前列表
            previewFiles = (ArrayList<U9File>) files;
        } else {
            previewFiles = collectPreviewFiles(PreviewActivity.isPreviewable(file));
        }
        if (!previewFiles.isEmpty()) {
            // indexOf gives -1 when the opened object is not in the list; the activity path in
            // openPreview turns any non-positive position into 0.
            int pos = previewFiles.indexOf(file);
            openPreview(previewFiles, pos, previewOffset);
        }
    }

    /**
     * Collects the files whose previewability equals want and that are files. Favorites become a
     * U9File for their target path. previewOffset is reset and then counts how many collected
     * entries are selected.
     */
    private ArrayList<U9File> collectPreviewFiles(boolean want) {
        previewOffset = 0;
        ArrayList<U9File> previewFiles = new ArrayList<>();
        for (U9AbstractFile item : files) {
            if (want == PreviewActivity.isPreviewable(item) && item.isFile()) {
                if (item instanceof U9File) {
                    previewFiles.add((U9File) item);
                } else if (item instanceof U9Favorite) {
                    previewFiles.add(new U9File(((U9Favorite) item).getItemPath()));
                }
                if (item.isSelected()) {
                    previewOffset++;
                }
            }
        }
        return previewFiles;
    }

    /**
     * With checkboxes showing, the preview opens as an activity for a result, taking the 300-file
     * window and the file's position within it. Otherwise the full list goes to a fragment.
     */
    private void openPreview(ArrayList<U9File> files, int position, int offset) {
        ArrayList<U9File> modifiedFiles = windowAround(files, position);
        if (showCheckbox.get()) {
            // Position within the window: 0 for a non-positive position, otherwise the file's
            // index in the window, or 0 if it is absent. With 1000 files and position 600 the
            // window starts at 451, so windowPos is 149.
            int windowPos = position <= 0 ? 0 : Math.max(0, modifiedFiles.indexOf(files.get(position)));
            PreviewActivity.launch((Activity) mContext, modifiedFiles, windowPos, offset, 8141);
        } else {
            // The fragment gets the full list and the original position; the window is used only
            // for the activity.
            PreviewFragment fragment = PreviewFragment.newInstance(files, position, fileManager.getHost());
            ChooserSingleton.getInstance().showFragment(fragment);
        }
    }

    //只传递所选位置附近的最多300个文件
    private ArrayList<U9File> windowAround(ArrayList<U9File> all, int selectPos) {
        // Lists under 300 are returned as they are. From 300 up, the window starts at 0 while the
        // position is below 299, ends at the last file when the position is within 150 of the end,
        // and otherwise starts 149 before the position. With 1000 files: position 100 gives 0 to
        // 299, 900 gives 700 to 999, and 600 gives 451 to 750.
        int total = all.size();
        int maxSz = 300;
        if (total < maxSz) {
            return all;
        }
        ArrayList<U9File> ret = new ArrayList<>(maxSz);
        int from;
        if (selectPos + 1 < maxSz) {
            from = 0;
        } else if (selectPos + maxSz / 2 >= total) {
            from = total - maxSz;
        } else {
            from = selectPos - maxSz / 2 + 1;
        }
        int to = from + maxSz;
        for (int i = from; i < to; i++) {
            ret.add(all.get(i));
        }
        return ret;
    }

    //处理预览界面返回的结果
    void handlePreviewResult(Intent data) {
        // A null result means nothing to replay, so no preview will reopen.
        if (data == null) {
            hasPendingPreview = false;
            return;
        }
        int op = PreviewActivity.getAction(data);
        int deleteMode = PreviewActivity.getDeleteAction(data);
        List<U9AbstractFile> selectFiles = PreviewActivity.getSelectedFiles(data);
        List<String> delFiles = PreviewActivity.getDeleteFiles(data);
        // Delete mode 6 removes the reported paths from files before the list is notified.
        if (deleteMode == 6) {
            removeDeleted(delFiles);
        }
        if (op == 7) {
            applyRenames(PreviewActivity.getRenameFiles(data));
        } else {
            // The count drops by the number of files the preview reports deleted. Each row whose
            // flag differs from the preview's is then toggled through onItemSelected, so group
            // flags and selection mode follow the same rules as a tap.
            int count = selectedCount.get();
            count = count - delFiles.size();
            selectedCount.set(count);
            fileManager.setSelectedCount(count);
            for (U9AbstractFile previewFile : selectFiles) {
                for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : items) {
                    if (TextUtils.equals(item.getFile().getPath(), previewFile.getPath())) {
                        if (item.isSelected() != previewFile.isSelected()) {
                            onItemSelected(item);
                        }
                        break;
                    }
                }
            }
        }
        // The preview is remembered for reopening, using the first returned file to choose between
        // previewable and other files.
        if (!selectFiles.isEmpty()) {
            hasPendingPreview = true;
            pendingPreviewIndex = PreviewActivity.getCurrentPosition(data);
            pendingPreviewFlag = PreviewActivity.isPreviewable(selectFiles.get(0));
        } else {
            hasPendingPreview = false;
        }
        // Only cut, copy and paste leave hasPendingPreview set, so onResult can reopen the preview
        // after the follow-up screen closes; any other action clears it.
        switch (op) {
            case 1:
                cutSelected();
                break;
            case 2:
                copySelected();
                break;
            case 8:
                pasteFiles(selectFiles);
                break;
            default:
                hasPendingPreview = false;
        }
    }

    /**
     * Maps old paths to new names; an empty map returns early without notifying.
     */
    public void applyRenames(HashMap<String, String> renames) {
        if (renames.size() == 0) {
            return;
        }
        for (U9AbstractFile file : files) {
            if (renames.containsKey(file.getPath())) {
                file.setName(renames.get(file.getPath()));
            }
        }
        notifyDataChanged();
    }

    public void removeDeleted(List<String> paths) {
        // Walks backwards so a removal does not shift an unvisited index; each path removes every
        // entry that matches it.
        for (String path : paths) {
            for (int i = files.size() - 1; i >= 0; i--) {
                if (path.equals(files.get(i).getPath())) {
                    files.remove(i);
                }
            }
        }
        notifyDataChanged();
    }

    private void cutSelected() {
        // Code 1 is the cut operation passed to the panel's file dialog.
        dispatchOperation(1);
    }

    private void copySelected() {
        // Code 2 is the copy operation passed to the panel's file dialog.
        dispatchOperation(2);
    }

    private void pasteFiles(List<? extends U9AbstractFile> files) {
        // Type 4 is passed to the panel with the files from the preview.
        startOperation(4, files);
    }

    /**
     * While paused the request is stored for onResume, replacing any earlier one; an empty list
     * only shows a toast, and otherwise the panel runs the operation on these files.
     */
    private void startOperation(int operationType, List<? extends U9AbstractFile> files) {
        if (mPaused) {
            pendingSelect = true;
            pendingOperationType = operationType;
            pendingFiles = files;
        } else if (files.isEmpty()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
        } else {
            fileManager.shareFiles(operationType, files);
        }
    }

    /**
     * Same deferral as startOperation, but acts on the current selection, which is checked when
     * the operation runs.
     */
    private void dispatchOperation(int op) {
        if (mPaused) {
            pendingResume = true;
            pendingOperation = op;
        } else if (getSelectedFiles().isEmpty()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
        } else {
            fileManager.showFileDialog(op);
        }
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // The panel refresh is requested on every result, before the branches below.
        fileManager.onRefreshRequest();
        // File actions run only when data is present and requestCode equals Activity.RESULT_OK; a
        // missing Action extra counts as 2, a move.
        if (data != null && requestCode == Activity.RESULT_OK) {
            int action = data.getIntExtra("Action", 2);
            String chosenPath = data.getStringExtra("ChosenPath");
            ArrayList<String> fromFiles = data.getStringArrayListExtra("SourcePath");
            if (action == 2) {
                moveFiles(fromFiles, chosenPath);
            } else if (action == 1) {
                copyFiles(fromFiles, chosenPath);
            } else if (action == 3) {
                addFavorites(fromFiles, chosenPath);
            }
            if (fileManager.hasController()) {
                research(searchKeyword);
            }
            exitSelectionMode();
        } else if (hasPendingPreview) {
            // Java evaluates arguments left to right, so previewOffset is read after
            // collectPreviewFiles has recounted it for this list.
            openPreview(collectPreviewFiles(pendingPreviewFlag), pendingPreviewIndex, previewOffset);
            hasPendingPreview = false;
        }
    }

    /**
     * Subclasses load the list for the current directory; partial is the flag passed to reload,
     * and selectFiles are the files selected when reload was called.
     */
    public abstract void updateList(boolean partial, List<? extends U9AbstractFile> selectFiles);

    public void moveFiles(final List<String> paths, final String target) {
        // Moves on page type 3, or into an SD card target, stop and ask for the permission when it
        // is missing.
        if (mType == 3 || SdCardFileHelper.isOnSdCard(target)) {
            if (!SdCardFileHelper.checkUriPermission()) {
                fileManager.getHost().requestSdCardPermission();
                return;
            }
        }
        // The cancel listener appends to this builder, which the move task also holds, so the task
        // shares the cancel state; canceling also shows a toast.
        final StringBuilder cancelFlag = new StringBuilder("0");
        fileManager.getHost().showCancelableDialog(DisplayUtils.getString(R.string.msg_disk_file_moving_dialog), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelFlag.append("1");
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_file_task_canceled);
                    }
                }
        );
        FileShareTasks.moveFiles(cancelFlag, paths, target, new FileShareTasks.CopyCallback() {
            @Override
            public void onProgress(long done) {

            }

            @Override
            public void onFinished(long round, long total, Map<String, String> newPaths) {
                FileShareTasks.UiHandler handler = FileShareTasks.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                fileManager.getHost().dismissDialogs();
                try {
                    // Each moved path is rescanned at its new location: the path from newPaths
                    // when present, otherwise the old path with its parent replaced by the target,
                    // so /a/b/x.txt moved to /c becomes /c/x.txt.
                    for (String path : paths) {
                        File src = new File(path);
                        String dstPath = newPaths.get(path);
                        if (!TextUtils.isEmpty(dstPath)) {
                            FileQueryManager.getInstance().scanPath(dstPath);
                        } else {
                            String fileName = path.replace(src.getParentFile().getAbsolutePath(), target);
                            FileQueryManager.getInstance().scanPath(fileName);
                        }
                    }
                } catch (Exception e) {
                }
                // Reached even if scanning threw, since the catch above swallows the error; the
                // database records are updated from the old paths, the target and newPaths.
                DbManager.getInstance().updateFilePaths(paths, target, newPaths);
            }
        });
    }

    public void copyFiles(final List<String> paths, final String dstRoot) {
        // SD card copies use the background task after the permission check; other copies go
        // through FileTransferHelper, which needs a FragmentActivity context and otherwise returns
        // without copying.
        if (mType == 3 || SdCardFileHelper.isOnSdCard(dstRoot)) {
            if (!SdCardFileHelper.checkUriPermission()) {
                fileManager.getHost().requestSdCardPermission();
            } else {
                copyFilesInBackground(paths, dstRoot);
            }
        } else {
            FragmentManager manager = null;
            if (mContext instanceof FragmentActivity) {
                manager = ((FragmentActivity) mContext).getSupportFragmentManager();
            }
            if (manager == null) {
                return;
            }
            FileTransferHelper.startTransfer(paths, dstRoot, manager, new FileTransferHelper.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // On completion a toast is shown and the list reloads without reset.
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_copy_finished);
                    AbstractFileManagerPresenter.this.reload(false);
                }
            });
        }
    }

    private void copyFilesInBackground(final List<String> paths, final String dstRoot) {
        // Same cancel mechanism as moveFiles; the handler gets message 0 here where a move sends
        // 1.
        final StringBuilder cancelFlag = new StringBuilder("0");
        fileManager.getHost().showCancelableDialog(DisplayUtils.getString(R.string.msg_disk_file_copying_dialog), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelFlag.append("1");
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_task_canceled);
            }
        });
        FileShareTasks.copyFilesWithProgress(cancelFlag, paths, dstRoot, new FileShareTasks.CopyCallback() {
            @Override
            public void onProgress(long done) {
            }

            @Override
            public void onFinished(long round, long total, Map<String, String> newPaths) {
                FileShareTasks.UiHandler handler = FileShareTasks.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                fileManager.getHost().dismissDialogs();
            }
        });
    }

    /**
     * Adds one favorite per source under basePath with the source's file name, skipping any that
     * hasFavorite already reports; /sd/a.jpg added to /Fav is stored as /Fav/a.jpg.
     */
    private void addFavorites(List<String> path, String basePath) {
        FavoriteManager manager = FavoriteManager.getInstance(mContext);
        for (String srcFile : path) {
            String name = new File(srcFile).getName();
            if (!manager.hasFavorite(basePath, srcFile)) {
                String dstFile = basePath + "/" + name;
                manager.updateFavorite(new U9Favorite(dstFile, name, srcFile));
            }
        }
        fileManager.exitCurrentMode();
    }

    public abstract void research(String searchKey);

    public int getSortMode() {
        return sortMode;
    }

    /**
     * Changes only the local value and redraws; nothing is written back to the panel.
     */
    public void setSortMode(int mode) {
        this.sortMode = mode;
        notifyDataChanged();
    }

    public boolean isSearchable() {
        return false;
    }

    public abstract boolean canNavigateUp();

    public abstract boolean isSearchActive();

    public abstract boolean isSelectionActive();

    /**
     * Cancels a running search, records the keyword and the directory the search starts from
     * before the placeholder is pushed, then shows an empty result list until results arrive.
     */
    public void startSearch() {
        if (searching) {
            cancelSearch();
        }
        searching = true;
        stopSearchUi();
        searchKeyword = fileManager.searchKeyword.get();
        searchBasePath = getCurrentPath();
        beforeSearch();
        searchDir = FileItem.directory(mContext.getString(R.string.label_disk_search_result, searchKeyword));
        pushPath(searchDir);
        rebuildCrumbs();
        searchResults = new ArrayList<>();
        files = searchResults;
        notifyDataChanged();
    }

    public void beforeSearch() {
    }

    /**
     * Same as startSearch but with a given keyword instead of the panel's; onRename uses it to
     * repeat the current search.
     */
    public void startSearchWith(String key) {
        if (searching) {
            cancelSearch();
        }
        searching = true;
        stopSearchUi();
        searchKeyword = key;
        searchBasePath = getCurrentPath();
        beforeSearch();
        searchDir = FileItem.directory(mContext.getString(R.string.label_disk_search_result, searchKeyword));
        pushPath(searchDir);
        searchResults = new ArrayList<>();
        files = searchResults;
        rebuildCrumbs();
        notifyDataChanged();
    }

    /**
     * A running task is canceled and the results gathered so far are delivered through
     * onFilesListed, which also clears the search flags; the keyword is always cleared.
     */
    public void cancelSearch() {
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
            onFilesListed(searchResults);
        }
        stopSearchUi();
        searchKeyword = null;
    }

    public abstract void stopSearchUi();

    public void clearSearchKeyword() {
        searchKeyword = null;
    }

    public abstract void notifyDataChanged();

    @Override
    public void onFilesListed(List<U9File> files) {
        // Copies the delivered list; it becomes the shown list only when the top of the stack is a
        // directory.
        searchResults = new ArrayList<>(files);
        if (isCurrentFavorite()) {
            this.files = searchResults;
        }
        notifyDataChanged();
        searchRunning.set(false);
        searching = false;
        searchTask = null;
    }

    /**
     * Acts only while pendingRefresh is set: clears it, cancels any running search, reloads
     * without reset and closes the search panel.
     */
    public void exitSearch() {
        if (pendingRefresh) {
            pendingRefresh = false;
            if (searching) {
                cancelSearch();
            }
            this.stopSearchUi();
            reload(false);
            fileManager.dismissSearch();
        }
    }

    public void renameSelected(Context context) {
        // Opens the dialog only when RenameDialog accepts the selection as a single one.
        if (RenameDialog.isSingleSelection(getSelectedFiles())) {
            RenameDialog.show(context, this, getSelectedFiles().get(0));
        }

    }

    /**
     * Refuses the name if the target already exists or the new name is over the length limit.
     * Each refusal shows its own toast.
     */
    @Override
    public boolean onRenameCheck(U9AbstractFile file, String name) {
        // A file keeps its extension, which onRename puts back after a dot.
        String ext = file.isFile() && !TextUtils.isEmpty(file.getExtension()) ? "." + file.getExtension() : "";
        // For /sd/docs/a.txt and the name b this checks /sd/docs/b.txt.
        String nameNew = file.getParent() + File.separator + name + ext;
        File newFile = new File(nameNew);
        if (newFile.exists()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_conflict);
            return false;
        } else if (!FileUtils2.isNameWithinLimit(newFile.getName())) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_too_long);
            return false;
        }
        return true;
    }

    @Override
    public void onRename(U9AbstractFile file, String newName) {

        // Renames on page type 3 or on the SD card stop and ask for the permission when it is
        // missing.
        if (mType == 3 || SdCardFileHelper.isOnSdCard(file.getPath())) {
            if (!SdCardFileHelper.checkUriPermission()) {
                fileManager.getHost().requestSdCardPermission();
                return;
            }
        }
        boolean success = FileShareTasks.renameFile(file.getPath(), newName);
        if (success) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_success);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_failed);
        }
        if (success) {
            // For files the extension is added back before the recent-file record is updated, so
            // the record gets the full new name and path.
            if (file.isFile()) {
                if (!TextUtils.isEmpty(file.getExtension())) {
                    newName += ("." + file.getExtension());
                }
                String newPath = FileUtils2.joinPath(file.getParent(), newName);
                DbManager.getInstance().updateRecentFile(file, newPath, newName, 7);
            }
            // With a controller the search is run again, which replaces the old placeholder crumb;
            // otherwise the list reloads without reset.
            if (fileManager.hasController()) {
                startSearchWith(searchKeyword);
            } else {
                reload(false);
            }
            exitSelectionMode();
        }

    }

    /**
     * Copies the selected paths into the panel's share directory; nothing happens with no
     * selection or without a FragmentActivity context, and selection mode ends when the copy
     * completes.
     */
    void saveToDisk() {
        if (getSelectedFiles().isEmpty()) {
            return;
        }
        FragmentManager manager = null;
        if (mContext instanceof FragmentActivity) {
            manager = ((FragmentActivity) mContext).getSupportFragmentManager();
        }
        if (manager == null) {
            return;
        }
        FileTransferHelper.startTransfer(getSelectedPaths(), fileManager.getShareDirectory(), manager, new FileTransferHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                exitSelectionMode();
                ToastHelper.getInstance().showMessage(R.string.msg_file_edit_save_to_disk_finished);
            }
        });
    }

    void showProperties(Context context) {
        // Needs exactly one selected file, and it must be a U9File; other entries open nothing.
        if (getSelectedFiles().size() != 1) {
            return;
        }
        U9AbstractFile file = getSelectedFiles().get(0);
        if (file instanceof U9File) {
            FileDetailFragment fragment = FileDetailFragment.newInstance((U9File) file);
            ChooserSingleton.getInstance().showFragment(fragment);
        }
    }

    void openWith(Context context) {
        if (getSelectedFiles().size() != 1) {
            return;
        }
        Intent intent = FileUtils2.createOpenFileIntent(context, getSelectedFiles().get(0));
        // The intent is started only when an app can handle it; otherwise an error toast is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
        }
    }

    void shareFiles(Context context) {
        // Local list that hides the files field: U9File entries are kept, favorites that point to
        // a file become a U9File for their target, and favorite directories are left out.
        List<U9File> files = new ArrayList<>();
        for (U9AbstractFile item : getSelectedFiles()) {
            if (item instanceof U9File) {
                files.add((U9File) item);
            } else if (item instanceof U9Favorite && item.isFile()) {
                files.add(new U9File(((U9Favorite) item).getItemPath()));
            }
        }
        ShareHelper.shareFiles(context, files);
    }

    public void editSelectedLabels() {
        if (getSelectedFiles().isEmpty()) {
            return;
        }
        List<String> path = getSelectedPaths();
        // The label editor opens only for a single selected path; changing labels ends selection
        // mode.
        if (path.size() == 1) {
            ChooserSingleton.getInstance().showFragment(LabelsFragment.newInstance(path.get(0), new LabelsFragment.LabelChangeListener() {
                @Override
                public void onLabelsChanged(List<LabelMessage> labels, String filePath) {
                    AbstractFileManagerPresenter.this.exitSelectionMode();
                }
            }));
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onFilesChosen(U9File... files) {
    }

    /**
     * Returns without acting unless something is selected and the context is a FragmentActivity;
     * then each selected path is saved separately with its own toast, and an empty path counts as
     * a failure.
     */
    public void saveToGallery() {
        if (getSelectedFiles().isEmpty()) {
            return;
        }
        FragmentManager manager = null;
        if (mContext instanceof FragmentActivity) {
            manager = ((FragmentActivity) mContext).getSupportFragmentManager();
        }
        if (manager == null) {
            return;
        }
        for (String path : getSelectedPaths()) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (BitmapUtils.saveToGallery(mContext, file)) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_success);
                } else {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
                }
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
            }
        }
    }

    public void resetSearchName() {
        // Same effect as clearSearchKeyword.
        this.searchKeyword = null;
    }

    public void notifyViewChanged() {
        // Needs attachView to have set view first.
        view.refreshLayout();
    }
}
