/*
 * Base presenter for one file-browser tab. It keeps a stack of folder levels, rebuilds the
 * breadcrumb items from that stack, and hands the actual listing to subclasses through
 * updateFilesList. Selection is tracked in two places: selectedCount and each item's own selected
 * flag. Entering mode 1 shows the checkboxes and leaving it hides them. A search pushes a result
 * entry onto the stack and swaps files to searchResults until onFilesListed delivers them. Delete,
 * move, copy and rename first check SD card permission when the tab type is 3 or the path is on
 * the SD card. Picker and selection calls made while paused are stored and replayed in onResume.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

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
import android.view.View;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.adapter.FavoriteManager;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.preview.PreviewActivity;
import com.soldetra.soldetra.ui.preview.PreviewFragment;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateFileGroup;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.server.ShareFileItem;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileTransferHelper;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.SdCardFileHelper;
import com.soldetra.soldetra.utils.TapThrottle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the list, rename, file-operation and selection callbacks, and also the path-chooser
 * result callback, so one object receives every user action for the tab.
 */
public abstract class BaseFileBrowser extends FileListModel implements ChoosePathViewModel.ResultCallback,
        FileListModel.SelectionModeListener, FileListModel.FileOpenListener, FileListModel.RenameListener,
        FileListModel.FileOperationListener, FileListModel.ItemSelectListener {

    protected Context mContext;
    protected ChooseViewModel host;
    /**
     * Tab type; the value 3 makes delete, move, copy and rename require SD card URI permission.
     */
    protected int mType;

    public final ObservableBoolean loading = new ObservableBoolean(false);
    public final ObservableBoolean refreshing = new ObservableBoolean(false);
    public final ObservableBoolean emptyState = new ObservableBoolean(false);
    /**
     * Cleared in onFilesListed when a search delivers its results.
     */
    public final ObservableBoolean searching = new ObservableBoolean();

    /**
     * Ensures viewMode is taken from the host only on the first attach, not on every reattach.
     */
    private boolean mStarted = false;
    /**
     * Starts true, so sendToPicker and dispatchSelection calls made before the first onResume are
     * deferred rather than run.
     */
    private boolean mPaused = true;

    public ChooseViewModel getHost() {
        return host;
    }

    /**
     * The last element is the current location, and index i is breadcrumb level i; currentItem and
     * currentPath fail on an empty stack.
     */
    protected List<FileItem> pathStack = new ArrayList<>();
    /**
     * Replaced as a whole by rebuildItems, with one ShareFileItem per stack level.
     */
    private List<CategoryItem> listItems = new ArrayList<>();

    /**
     * Current listing; getSelectedFiles and getSelectedPaths filter it, and during a search it is
     * the searchResults list.
     */
    protected List<? extends U9AbstractFile> files = new ArrayList<>();

    /**
     * Items whose views are told to redraw (property 84) when selection mode starts or ends, and
     * whose flags clearSelection resets.
     */
    List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> selectables = new ArrayList<>();
    /**
     * Saved scroll positions keyed by folder path, so returning to a folder restores where the
     * user was.
     */
    private Map<String, ViewBindingAdapters.ScrollPosition> pageStates = new HashMap<>();

    /**
     * When true, the non-OK branch of onResult rebuilds the preview list and opens it at
     * pendingPreviewIndex, then clears this flag.
     */
    private boolean pendingPreview = false;
    /**
     * Previewability value passed to collectPreviewable when the pending preview is opened.
     */
    private boolean pendingPreviewSearch = false;
    private int pendingPreviewIndex = 0;
    /**
     * Set by dispatchSelection while paused; onResume replays it with pendingSortMode.
     */
    private boolean pendingResume = false;
    private boolean pendingPickerAction = false;

    // Search-related fields
    String searchKeyword;
    /**
     * Path of the real folder that was current when the search started.
     */
    String searchBasePath;

    /**
     * Replaced by a fresh copy each time onFilesListed delivers results.
     */
    List<U9File> searchResults;

    private FileSearchTask searchTask;
    /**
     * Synthetic directory entry pushed as the breadcrumb for search results; removeSearchEntry
     * takes it off before any real push.
     */
    private FileItem searchEntry;
    // True while a search is running
    protected boolean searchActive = false;

    /**
     * Taken from host.getTabTitleRes(mType) on the first attach.
     */
    protected int viewMode;

    // Argument of a selection dispatch deferred until resume
    private int pendingSortMode = 1;

    // Type of a picker call deferred until resume
    private int pendingPickerType = 4;

    // Files of a picker call deferred until resume
    private List<? extends U9AbstractFile> pendingFiles;

    // Number of selected items among the previewable files
    private int previewIndex = 0;

    /**
     * Fetched lazily in bindIcon on first use.
     */
    protected ImageLoader thumbnailLoader;

    /**
     * Null while detached; rebuildItems checks for null before scrolling.
     */
    protected FileListView fileManager;

    public BaseFileBrowser(Context context, ChooseViewModel host, int type) {
        mContext = context;
        this.host = host;
        mType = type;
    }

    public void onViewReady(final View view) { }

    @CallSuper
    public void attachFileManager(FileListView fileManager) {
        if (!mStarted) {
            mStarted = true;
            // Guarded by mStarted, so a later reattach keeps the first viewMode.
            viewMode = host.getTabTitleRes(mType);
        }
        this.fileManager = fileManager;
    }

    @CallSuper
    public void detachFileManager() {
        this.fileManager = null;
    }

    public void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    @CallSuper
    public void onResume() {
        // mPaused is cleared before replaying, because both replayed methods check it and would
        // only re-defer themselves if it were still true.
        mPaused = false;
        if (pendingResume) {
            dispatchSelection(pendingSortMode);
            pendingResume = false;
        }
        if (pendingPickerAction) {
            sendToPicker(pendingPickerType, pendingFiles);
            pendingPickerAction = false;
        }
    }

    @CallSuper
    public void onPause() {
        mPaused = true;
    }

    public boolean canGoBack() {
        // A pending refresh counts as a state the back key can leave; goBack then only hides the
        // keyboard.
        if (pendingRefresh) return true;
        return pathStack.size() > 1;
    }

    public void goBack() {
        if (pendingRefresh) {
            host.hideKeyboard();
        } else if (pathStack.size() > 1) {
            // Keeps levels 0 to size-2, so one level is popped; for example, with three levels,
            // level 1 becomes the top.
            onCountChanged(pathStack.size() - 2);
        }
    }

    public abstract boolean isAtRoot();

    public String currentPath() {
        return currentItem().getPath();
    }

    public String currentName() {
        // Guards the empty stack, which currentItem itself does not handle.
        return pathStack == null || pathStack.isEmpty() ? "" : currentItem().getName();
    }

    protected FileItem currentItem() {
        return pathStack.get(pathStack.size() - 1);
    }

    public void pushItem(FileItem item) {
        // Removing the search entry first means the result breadcrumb never sits below a real
        // folder.
        removeSearchEntry();
        pathStack.add(item);
    }

    public void removeSearchEntry() {
        // List.remove(Object) drops the first matching element; property 73 is the same change
        // that rebuildItems announces.
        if (pathStack.contains(searchEntry)) {
            pathStack.remove(searchEntry);
            notifyPropertyChanged(73);
        }
    }

    @Override
    public void onCountChanged(int level) {
        // Nothing happens when the tapped level is already the top, so re-tapping the current
        // breadcrumb does not reload.
        if (level == pathStack.size() - 1) return;

        // Removes from the top down to level+1; for example, with size 5 and level 2, indexes 4
        // and 3 go and index 2 becomes current.
        for (int i = pathStack.size() - 1; i > level; i--) {
            pathStack.remove(i);
        }
        refreshListing();
    }

    @Override
    public void onItemClick(U9AbstractFile dest) {
        // The tapped file is wrapped as a new stack level before the listing is rebuilt.
        pushItem(FileItem.fromPath(dest.getPath()));
        refreshListing();
    }

    public void refreshListing() {
        // Breadcrumbs are rebuilt first, so the reload and the title refresh see the new path.
        rebuildItems();
        if (!isAtRoot()) {
            host.hideKeyboard();
        }
        // Selection mode is left before the reload, so the new folder opens without checkboxes.
        exitSelectionMode();
        reloadFiles(true);
        host.refreshTitles();
        notifyPropertyChanged(32);
    }

    public boolean isCurrentFolder() {
        return currentItem().isDirectory();
    }

    public void reloadFiles(boolean reset) {
        // Hands the subclass the reset flag together with the files currently selected in files.
        updateFilesList(reset, getSelectedFiles());
    }

    public void rebuildItems() {
        final List<CategoryItem> items = new ArrayList<>();
        for (int i = 0; i < pathStack.size(); i++) {
            items.add(new ShareFileItem(this, pathStack.get(i), i));
        }
        listItems = items;
        notifyPropertyChanged(73);
        if (fileManager != null) {
            // Scrolls only when a list view is attached.
            fileManager.scrollToBottom();
        }
    }

    public List<CategoryItem> getItems() {
        return listItems;
    }

    public boolean isSearchBrowser() {
        // True only for CategoryFilePresenter instances.
        return this instanceof CategoryFilePresenter;
    }

    public List<? extends com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> getSelectables() {
        return selectables;
    }

    /**
     * Loads the thumbnail of a file into the given view.
     * @param icon  thumbnail view
     * @param file  data source
     * @param position  item position
     */
    @Override
    public void bindIcon(ImageView icon, U9AbstractFile file, int position) {
        // Created on first use, so a tab that shows no icons never fetches the loader.
        if (thumbnailLoader == null) {
            thumbnailLoader = ImageLoader.getInstance();
        }
        thumbnailLoader.display(icon, file, position);
    }

    public ViewBindingAdapters.ScrollPosition getPageState() {
        // An empty path has no saved state, so it always starts at position 0.
        if (TextUtils.isEmpty(this.currentPath())) {
            return new ViewBindingAdapters.ScrollPosition(0);
        }
        ViewBindingAdapters.ScrollPosition pageState = null;
        String key = this.currentPath();
        if (pageStates != null && key != null) {
            if (pageStates.containsKey(key)) {
                pageState = pageStates.get(key);
            }
        }
        // Never returns null; a folder without a saved state gets a new position 0.
        return pageState == null ? new ViewBindingAdapters.ScrollPosition(0) : pageState;
    }

    public void setPageState(ViewBindingAdapters.ScrollPosition pageState) {
        if (this.currentPath() == null) return;
        // Overwrites any earlier state for the same folder.
        this.pageStates.put(this.currentPath(), pageState);
    }

    public void enterSelectionMode() {
        // Acts only from mode 0; a second call while already in mode 1 changes nothing.
        if (getMode() == 0) {
            setMode(1);
            showCheckbox.set(true);

            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : selectables) {
                // Property 84 is sent to every selectable so their bound views redraw the
                // checkboxes.
                item.notifyPropertyChanged(84);
            }
        }
    }

    @Override
    public void onItemSelected(com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem dataItem) {
        // A tap inside the throttle window is dropped and changes no counts.
        if (TapThrottle.isRapidTap()) {
            // ignore rapid repeated taps
            return;
        }
        int count = selectedCount.get();
        // The item's state before this tap; every branch below toggles relative to it.
        boolean selected = dataItem.isSelected();
        // Deselecting the last selected item leaves selection mode, and exitSelectionMode clears
        // every flag and resets the count to 0.
        if (selected && (count - 1) <= 0) {
            dataItem.setSelected(selected);
            exitSelectionMode();
            return;
        }
        // A date group tap toggles all its children, counting only those that change; for example,
        // with count 2 and a group of 3 where one is already selected, selecting the group gives
        // newCount 4.
        if (dataItem instanceof DateFileGroup) {
            DateFileGroup dateGroup = (DateFileGroup) dataItem;
            int newCount = count;
            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem fileItem : dateGroup.getChildren()) {
                if (!selected) {
                    if (!fileItem.isSelected()) {
                        newCount++;
                        fileItem.setSelected(true);
                    }
                } else if (fileItem.isSelected()){
                    newCount--;
                    fileItem.setSelected(false);
                }
            }
            dateGroup.setSelected(!selected);

            if (selected) {
                if (newCount <= 0) {
                    exitSelectionMode();
                    return;
                }
            } else if (count == 0 && newCount > 0) {
                enterSelectionMode();
            }
            count = newCount;
        } else {
            // An item that belongs to a date group must keep the group's own flag consistent with
            // its children.
            DateFileGroup fileManager = dataItem.getFileManager();
            if (fileManager != null) {
                if (!selected) {
                    boolean allChecked = true;
                    for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem child : fileManager.getChildren()) {
                        boolean childSelected = child.isSelected();
                        // The tapped child is marked inside the loop, so the check after the loop
                        // finds it already selected and does not count it twice.
                        if (child == dataItem) {
                            if (!childSelected) {
                                count++;
                                child.setSelected(true);
                                childSelected = true;
                            }
                        }
                        if (!childSelected) {
                            allChecked =  false;
                        }
                    }
                    // Covers a tapped item that is not among its group's children.
                    if (!dataItem.isSelected()) {
                        count++;
                        dataItem.setSelected(true);
                    }
                    // The group is marked selected once every child is selected.
                    if (allChecked) {
                        fileManager.setSelected(true);
                    }
                    // A count of 1 here means this tap made the first selection.
                    if (count == 1) {
                        enterSelectionMode();
                    }
                } else {
                    // Deselecting any child means the group can no longer be fully selected.
                    if (fileManager.isSelected()) {
                        fileManager.setSelected(false);
                    }
                    for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem fileItem : fileManager.getChildren()) {
                        if (fileItem == dataItem) {
                            count--;
                            fileItem.setSelected(false);
                        }
                    }
                }
            } else {
                // A plain item simply flips its flag, and the count moves by one.
                dataItem.setSelected(!selected);
                if (!selected) {
                    count++;
                    if (count == 1) {
                        enterSelectionMode();
                    }
                } else {
                    count--;
                }
            }
        }
        // Clamps the count at zero so a stray decrement cannot show a negative number.
        if (count < 0) {
            count = 0;
        }
        selectedCount.set(count);
        // The host receives the same count so its toolbar matches.
        host.updateSelectedCount(count);
    }

    /**
     * Resets the counters and every selectable's flag but leaves the mode unchanged.
     */
    public void clearSelection() {
        selectedCount.set(0);
        host.updateSelectedCount(0);

        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : selectables) {
            item.setSelected(false);
        }
    }

    /**
     * Acts only in mode 1; it returns to mode 0, hides the checkboxes, clears the selection and
     * redraws every item.
     */
    public void exitSelectionMode() {
        // Calls made in mode 0 do nothing, so refreshListing can call this freely.
        if (getMode() == 1) {
            setMode(0);
            showCheckbox.set(false);
            clearSelection();

            for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : selectables) {
                item.notifyPropertyChanged(84);
            }
        }
    }

    /**
     * Returns an empty list when files is null; order follows files.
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

    @Override
    public void onDeleteConfirmed(final boolean edit) {
        // Paths are collected before exitSelectionMode runs, because that call clears the
        // selection.
        final List<String> paths = new ArrayList<>();
        for (U9AbstractFile file : getSelectedFiles()) {
            paths.add(file.getPath());
        }
        exitSelectionMode();

        // Without SD card permission the host asks for it, and nothing is deleted on this call.
        if ((mType == 3 || edit) && !SdCardFileHelper.checkUriPermission()) {
            host.getHost().requestSdCardPermission();
        } else {
            // Deletion, refresh and rescan all run on the shared executor, off the calling thread.
            AppConfig.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int remainCount = FileShareTasks.deleteFiles(paths);
                    // The partial-delete toast appears when the returned count is below the number
                    // of paths; for example, 3 paths returning 2 shows it.
                    if (remainCount < paths.size()) {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_partial);
                    }
                    if (host.isFileManagerReady()) {
                        refreshSearch(searchKeyword);
                    }
                    // The deleted paths are passed to the query manager's scan.
                    FileQueryManager.getInstance().scanPaths(paths.toArray(new String[0]));
                    reloadFiles(false);
                }
            });
        }
    }

    @Override
    public void onFileOpened(U9AbstractFile file) {
        ArrayList<U9File> previewList;
        // On tab 1 the whole listing is previewed as-is; other tabs keep only files whose
        // previewability matches the tapped one.
        if (host.getCurrentTab() == 1) {
            previewList = (ArrayList<U9File>) files;
        } else {
            previewList = collectPreviewable(PreviewActivity.isPreviewable(file));
        }
        if (!previewList.isEmpty()) {
            int position = previewList.indexOf(file);
            // A favorite is not in the list itself, so its position is found by matching its item
            // path; if nothing matches, position stays -1.
            if (position < 0 && file instanceof U9Favorite) {
                String itemPath = ((U9Favorite) file).getItemPath();
                for (int i = 0; i < previewList.size(); i++) {
                    if (itemPath != null && itemPath.equals(previewList.get(i).getPath())) {
                        position = i;
                        break;
                    }
                }
            }
            openPreview(previewList, position, previewIndex);
        }
    }

    /**
     * Also counts, in previewIndex, how many matching files are selected; favorites are replaced
     * by a U9File of their item path.
     */
    private ArrayList<U9File> collectPreviewable(boolean r) {
        previewIndex = 0;
        ArrayList<U9File> list = new ArrayList<>();
        for (U9AbstractFile f : files) {
            if (r == PreviewActivity.isPreviewable(f)
                    && f.isFile()) {
                if (f instanceof U9File) {
                    list.add((U9File) f);
                } else if (f instanceof U9Favorite) {
                    list.add(new U9File(((U9Favorite) f).getItemPath()));
                }
                if (f.isSelected()) previewIndex++;
            }
        }
        return list;
    }

    private void openPreview(ArrayList<U9File> previewList, int position, int previewIndex) {
        ArrayList<U9File> windowedList = windowPreviewList(previewList, position);

        // With checkboxes shown, the activity gets the windowed list and request code 8141, and
        // the position is remapped into the window; otherwise the fragment gets the full list.
        if (showCheckbox.get()) {
            PreviewActivity.launch((Activity) mContext, windowedList,
                    position <= 0 ? 0 : windowedList.indexOf(previewList.get(position)), previewIndex, 8141);
        } else {
            ChooserSingleton.getInstance().showFragment(PreviewFragment.newInstance(previewList, position, host.getHost()));
        }
    }

    /**
     * Upper size of the list sent to the preview activity.
     */
    private static final int REAL_PREVIEW_SIZE = 300;

    /**
     * Lists shorter than the limit are returned unchanged. Otherwise a 300-item slice is taken:
     * with size 1000, position 100 starts at 0; position 900 starts at 700; position 500 starts at
     * 351, so 500 sits at offset 149.
     */
    private ArrayList<U9File> windowPreviewList(ArrayList<U9File> previewList, int position) {
        int size = previewList.size();

        // only preview a slice of at most REAL_PREVIEW_SIZE items around the position.
        if (size < REAL_PREVIEW_SIZE) {
            return previewList;
        }
        ArrayList<U9File> newList = new ArrayList<>(REAL_PREVIEW_SIZE);
        int start = 0;
        if (position + 1 < REAL_PREVIEW_SIZE) {
            start = 0;
        } else if (position + REAL_PREVIEW_SIZE / 2 >= size) {
            start = size - REAL_PREVIEW_SIZE;
        } else {
            start = 1 + (position - REAL_PREVIEW_SIZE / 2);
        }
        int end = start + REAL_PREVIEW_SIZE;
        for (int i = start; i < end; i++) {
            newList.add(previewList.get(i));
        }
        return newList;
    }

    private void sendToPicker(int fileType, final List<? extends U9AbstractFile> files) {
        // While paused, the request is stored and onResume replays it once.
        if (mPaused) {
            pendingPickerAction = true;
            pendingPickerType = fileType;
            pendingFiles = files;
        } else {
            // An empty choice shows an error toast instead of reaching the host.
            if (files.isEmpty()) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
                return;
            }
            host.onFilesChosen(fileType, files);
        }
    }

    private void dispatchSelection(final int sortMode) {
        // While paused, the sort mode is stored and replayed by onResume.
        if (mPaused) {
            pendingResume = true;
            pendingSortMode = sortMode;
        } else {
            // Requires at least one selected file before the host opens the page.
            if (getSelectedFiles().isEmpty()) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
                return;
            }
            host.openPage(sortMode);
        }
    }

    @Override
    public void onFilesChosen(U9File... selectedFiles) {
    }

    @Override
    public void onResult(int actionRequest, Intent data) {
        // The host is refreshed whatever the result.
        host.refreshHost();
        if (data != null && actionRequest == Activity.RESULT_OK) {
            // A missing Action extra defaults to 2, which means move; 1 copies and 3 adds
            // favorites, and any other value only refreshes and leaves selection mode.
            int action = data.getIntExtra("Action", 2);
            String chosenPath = data.getStringExtra("ChosenPath");
            ArrayList<String> paths = data.getStringArrayListExtra("SourcePath");

            if (action == 2) {
                moveFiles(paths, chosenPath);
            } else if (action == 1) {
                copyFiles(paths, chosenPath);
            } else if (action == 3) {
                addFavorites(paths, chosenPath);
            }

            if (host.isFileManagerReady()) {
                refreshSearch(searchKeyword);
            }

            exitSelectionMode();
        } else {
            // When there is no OK result, a preview that was waiting is opened now and its flag
            // cleared.
            if (pendingPreview) {
                ArrayList<U9File> previewList = collectPreviewable(pendingPreviewSearch);
                openPreview(previewList, pendingPreviewIndex, previewIndex);
                pendingPreview = false;
            }
        }
    }

    public void moveFiles(List<String> paths, String destPath) {
        if ((mType == 3 || SdCardFileHelper.isOnSdCard(destPath)) &&
                !SdCardFileHelper.checkUriPermission()) {
            host.getHost().requestSdCardPermission();
        } else {
            // Shared with the task as a cancel marker: cancelling the dialog appends to it while
            // the task runs.
            final StringBuilder builder = new StringBuilder("0");
            host.getHost().showCancelableDialog(
                    DisplayUtils.getString(R.string.msg_disk_file_moving_dialog),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            builder.append("1");
                            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_task_canceled);
                        }
                    });
            FileShareTasks.moveFiles(builder, paths, destPath, new FileShareTasks.CopyCallback() {
                @Override
                public void onProgress(long size) {
                }

                @Override
                public void onFinished(long total, long size, Map<String, String> dirUri) {
                    // Sends message 1 through the shared handler only when one is set, then closes
                    // the dialog.
                    if (FileShareTasks.handler != null) {
                        FileShareTasks.handler.sendEmptyMessage(1);
                    }
                    host.getHost().dismissDialogs();
                }
            });
        }
    }

    public void copyFiles(List<String> paths, String destPath) {
        // SD card targets go through the dialog-based copy; other targets use the transfer helper,
        // which needs a FragmentManager.
        if ((mType == 3 || SdCardFileHelper.isOnSdCard(destPath))) {
            if (!SdCardFileHelper.checkUriPermission()) {
                host.getHost().requestSdCardPermission();
            } else {
                copyFilesWithDialog(paths, destPath);
            }
        } else {
            FragmentManager fm = null;
            if (mContext instanceof FragmentActivity) {
                fm = ((FragmentActivity) mContext).getSupportFragmentManager();
            }
            // If the context is not a FragmentActivity, there is no manager, and the copy is
            // silently skipped.
            if (fm == null) return;

            FileTransferHelper.startTransfer(paths, destPath, fm, new FileTransferHelper.OnCompleteListener() {
                @Override
                public void onComplete() {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_copy_finished);
                    // The listing is reloaded without a reset once the transfer reports
                    // completion.
                    reloadFiles(false);
                }
            });
        }
    }

    private void copyFilesWithDialog(List<String> paths, String destPath) {
        // Cancel marker shared with the copy task, as in moveFiles.
        final StringBuilder builder = new StringBuilder("0");
        host.getHost().showCancelableDialog(
                DisplayUtils.getString(R.string.msg_disk_file_copying_dialog),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        builder.append("1");
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_file_task_canceled);
                    }
                });
        FileShareTasks.copyFilesWithProgress(builder, paths, destPath, new FileShareTasks.CopyCallback() {
            @Override
            public void onProgress(long size) {
            }

            @Override
            public void onFinished(long total, long size, Map<String, String> dirUri) {
                if (FileShareTasks.handler != null) {
                    FileShareTasks.handler.sendEmptyMessage(1);
                }
                host.getHost().dismissDialogs();
            }
        });
    }

    private void addFavorites(List<String> paths, String destPath) {
        FavoriteManager fMgr = FavoriteManager.getInstance(mContext);
        // Each favorite is stored at destPath plus "/" plus the file's last path segment; paths
        // already favorited under destPath are skipped.
        for (String path : paths) {
            File file = new File(path);
            String name = file.getName();
            if (!fMgr.hasFavorite(destPath, path)) {
                U9Favorite u9Favorite = new U9Favorite(destPath + "/" + name, name, path);
                fMgr.updateFavorite(u9Favorite);
            }
        }
        // Called once after the loop, even if nothing was added.
        host.onReady();
    }

    public int getViewMode() {
        return viewMode;
    }

    public void searchFor(String keyword) {
        // A running search is cancelled before a new one starts.
        if (searchActive) {
            cancelSearch();
        }
        searchActive = true;
        hideSearchUi();

        // The old result entry is removed before currentPath is read, so searchBasePath is always
        // a real folder.
        removeSearchEntry();
        this.searchKeyword = keyword;
        this.searchBasePath = currentPath();
        showSearchUi();

        searchEntry = FileItem.directory(mContext.getString(R.string.label_disk_search_result, searchKeyword));
        pushItem(searchEntry);
        searchResults = new ArrayList<>();
        // The listing points at an empty result list that starts the search view empty.
        files = searchResults;
        rebuildItems();
        onPathChanged();
    }

    public void cancelSearch() {
        // Only a running task is cancelled, and the results gathered so far are delivered through
        // onFilesListed.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
            onFilesListed(searchResults);
        }
        hideSearchUi();
        searchKeyword = null;
    }

    @Override
    public void onFilesListed(List<U9File> files) {
        // A copy is stored, so later changes to the delivered list do not affect it.
        searchResults =  new ArrayList<>(files);
        // The results replace the listing only when the current top item is a directory.
        if (isCurrentFolder()) {
            this.files = searchResults;
        }
        onPathChanged();
        searching.set(false);
        searchActive = false;
        searchTask = null;
    }

    public void exitBrowse() {
        // Acts only when a refresh is pending, and clears the flag first.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (searchActive) {
                cancelSearch();
            }
            hideSearchUi();
            reloadFiles(false);
            host.hideKeyboard();
        }
    }

    @Override
    public boolean onRenameCheck(U9AbstractFile file, String newName) {
        String suffix = file.getSuffix();
        // The file's suffix is appended, so newName excludes it; for example, with suffix ".txt",
        // "b" is checked as parent/b.txt.
        File newFile = new File(file.getParent() + File.separator + newName + suffix);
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
        // Needs SD card permission for tab type 3 or files on the SD card; otherwise the host asks
        // for it and nothing is renamed.
        if ((mType == 3 || SdCardFileHelper.isOnSdCard(file.getPath())) &&
                !SdCardFileHelper.checkUriPermission()) {
            host.getHost().requestSdCardPermission();
        } else {
            boolean rename = FileShareTasks.renameFile(file.getPath(), newName);
            if (rename) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_success);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_failed);
            }
            // After a successful rename the search is refreshed when the file manager is ready;
            // otherwise the listing is reloaded.
            if (rename) {
                if (host.isFileManagerReady()) {
                    refreshSearch(searchKeyword);
                } else {
                    reloadFiles(false);
                }
                exitSelectionMode();
            }
        }
    }

    /**
     * Called by reloadFiles with the reset flag and the files currently selected.
     */
    public abstract void updateFilesList(boolean refresh, List<? extends U9AbstractFile> files);
    public abstract void refreshSearch(String keyword);
    public abstract void onPathChanged();
    public abstract void showSearchUi();
    public abstract void hideSearchUi();
}
