/*
 * Drives a file picker that can browse folders, starting at the storage root or at the shared-disk
 * directory, or can show one media category loaded page by page through FileQueryManager. Two
 * kinds of state run side by side. mMode, set through the overridden setMode, says which page is
 * shown, and the base model's mode, set through super.setMode, is 1 while items are being picked.
 * The current folder is the top of pathStack, and files holds the loaded U9File list from which
 * fileItems, the bound rows, are rebuilt. Picked files leave through ResultListener as an Intent
 * carrying a "Result" list. attach must run before any page is shown, and setLoader and
 * setListener must run before a category is opened.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableList;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters.ScrollPosition;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.fileload.FileLoadTask;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.MediaFileUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooser extends FileListModel
        implements FileListModel.SelectionCallback, FileListModel.ItemSelectListener {
    /**
     * Set while a load runs; loadFilesAsync returns at once while it is true, so a second folder
     * load cannot start before the first clears it.
     */
    public final ObservableBoolean loading = new ObservableBoolean(false);
    public final ObservableBoolean hasSelection = new ObservableBoolean(false);
    /**
     * Values for mMode: the default list, a category page, the storage root and the shared disk;
     * goBack also treats mode 8 like a category page.
     */
    private final static int STATE_DEFAULT = 6;
    private final static int STATE_SELECTED = 7;
    private final static int STATE_PATH_ROOT = 9;
    private final static int STATE_PATH_DISK = 10;
    private boolean mPaused = true;

    private int chooseType = 1;
    private List<CategoryItem> pathItems = new ArrayList<>();
    private List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> fileItems = new ArrayList<>();
    /**
     * Saved list positions keyed by the current path, so each folder and each category's virtual
     * path keeps its own position.
     */
    private Map<String, ScrollPosition> scrollStates = new HashMap<>();
    private ImageLoader thumbnailLoader;
    private Context mContext;
    private int category = 0;
    private DeviceConnectionController host;
    private List<FileItem> pathStack;
    private List<U9File> files;
    private PageList<U9File> sortState;
    private FileQueryManager.ScanCallback listener;
    private int mMode = STATE_DEFAULT;
    /**
     * Static and overwritten by every constructor from FileStore.currentDir, so all instances
     * share the most recent value.
     */
    private static String diskRootPath;
    private String sdcardRootPath, externalRootPath;
    private boolean hasSdcard = false;
    public final ObservableBoolean allSelected = new ObservableBoolean(false);

    private ResultListener resultListener;

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    public FileChooser(DeviceConnectionController host,
                       int chooseType,
                       ResultListener resultListener) {
        this.host = host;
        this.chooseType = chooseType;
        this.resultListener = resultListener;

        pathStack = new ArrayList<>();
        files = new ArrayList<>();
        diskRootPath = new File(FileStore.currentDir).getAbsolutePath();
    }

    public void attach(Context context) {
        this.mContext = context;

        externalRootPath = Environment.getExternalStorageDirectory().getPath();
        List<String> sdcards = MediaFileUtils.getMountedVolumes(context);
        // The second mounted volume, if any, is taken as the SD card; with only one volume the
        // root page lists the external storage directory directly.
        if (sdcards.size() > 1) {
            hasSdcard = true;
            sdcardRootPath = sdcards.get(1);
        } else {
            hasSdcard = false;
        }
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void detach() {
        this.mContext = null;
    }

    public void openCategory(final int category) {
        UarLogger.logDiskAddImageVideo(mContext);
        enterSelectMode();
        allSelected.set(false);
        this.category = category;
        setMode(STATE_SELECTED);
        // sortState must already have been set through setLoader; paging restarts at the first
        // page so the next result replaces the list rather than being appended to it.
        sortState.reset();
        loadCategory(category);
    }

    public void setLoader(PageList<U9File> sortState) {
        this.sortState = sortState;
    }

    public void setListener(FileQueryManager.ScanCallback listener) {
        this.listener = listener;
    }

    /**
     * Appends a later page: dialogs are dismissed, rows for the new files are added without
     * rebuilding the older ones, and the loading flag is cleared.
     */
    private void applyFiles(List<U9File> files) {
        if (host != null) {
            host.dismissDialogs();
        }
        addFiles(files);
        loading.set(false);
    }

    private void loadCategory(int category) {
        // The list is emptied and redrawn before the query, so the old category's rows do not show
        // while the first page loads.
        files.clear();
        refreshFileItems();
        loading.set(true);

        FileQueryManager.getInstance().loadMediaByType(
                category, sortState, true, new FileQueryManager.ScanCallback() {
                    @Override
                    public void onProgress(int finished) {
                        listener.onProgress(finished);
                    }

                    @Override
                    public void onResult(List<U9File> cards) {
                        // The first page replaces the list via onListChanged and later pages are
                        // appended; the page counter advances only on a non-empty result, so an
                        // empty page leaves it where it was.
                        if (sortState.isFirstPage()) {
                            onListChanged(cards);
                        } else {
                            applyFiles(cards);
                        }
                        if (cards.size() != 0)
                            sortState.nextPage();

                        listener.onResult(cards);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Here loading is cleared only on error; on success it is cleared by
                        // onListChanged's background task or by applyFiles.
                        loading.set(false);
                        listener.onError(errorCode, errorMsg);
                    }
                });
    }

    public void loadCurrent(final FileQueryManager.ScanCallback callback) {
        // Only category pages are paged through FileQueryManager; the shared disk and plain folder
        // browsing (category 0) load nothing here.
        if (mMode == STATE_PATH_DISK || category == 0)
            return;

        loading.set(true);
        FileQueryManager.getInstance().loadMediaByType(
                category, this.sortState, true, new FileQueryManager.ScanCallback() {
                    @Override
                    public void onProgress(int finished) {
                        callback.onProgress(finished);
                    }

                    @Override
                    public void onResult(List<U9File> cards) {
                        // loading is cleared before the list is updated, and then the caller's
                        // callback gets the same page.
                        loading.set(false);
                        if (sortState.isFirstPage()) {
                            onListChanged(cards);
                        } else {
                            applyFiles(cards);
                        }
                        if (cards.size() != 0)
                            sortState.nextPage();
                        callback.onResult(cards);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                        loading.set(false);
                    }
                });
    }

    public void showRootPage() {
        UarLogger.logDiskAddLocalFile(mContext);
        enterSelectMode();
        allSelected.set(false);
        category = 0;
        setMode(STATE_PATH_ROOT);
        // The stack restarts with one entry. It is "/" when an SD card exists, so the root shows
        // both volumes; otherwise it is the external storage directory itself.
        pathStack.clear();
        if (hasSdcard) {
            pathStack.add(FileItem.fromPathAndName("/",
                    mContext.getString(R.string.label_choose_file_for_send_directory_root)));
        } else {
            pathStack.add(FileItem.fromPathAndName(externalRootPath,
                    mContext.getString(R.string.label_choose_file_for_send_directory_root)));
        }
        refreshPathItems();
        // setCategoryFilter(0) starts the folder load and rebuilds the breadcrumb.
        setCategoryFilter(category);
    }

    public void showDiskPage() {
        enterSelectMode();
        allSelected.set(false);
        category = 0;
        setMode(STATE_PATH_DISK);
        pathStack.clear();
        // The stack starts at the shared-disk directory, so going back from here returns to the
        // default list instead of climbing above it.
        pathStack.add(FileItem.fromPathAndName(diskRootPath,
                mContext.getString(R.string.label_choose_file_for_send_directory_disk)));
        refreshPathItems();
        setCategoryFilter(category);
    }

    public void onClickBack() {
        goBack();
    }

    public void cancelSelectionIfActive() {
        // Acts only while checkboxes are shown; leaving select mode also drops back to the default
        // list page.
        if (this.showCheckbox.get()) {
            exitSelectMode();
            showFileList();
        }
    }

    public void confirmSelection() {
        final ArrayList<? extends U9AbstractFile> files = getSelectedFiles();
        // With nothing picked, no result is sent. confirmSend and confirmOpen follow the same rule
        // but add a ChooseAction extra of 2 and 1.
        if (!files.isEmpty()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("Result", files);
            host.showPreviewLoading();
            setResult(Activity.RESULT_OK, data);
        }
    }

    public void confirmSend() {
        final ArrayList<? extends U9AbstractFile> files = getSelectedFiles();
        if (!files.isEmpty()) {
            host.showPreviewLoading();
            Intent data = new Intent();
            data.putParcelableArrayListExtra("Result", files);
            data.putExtra("ChooseAction", 2);
            setResult(Activity.RESULT_OK, data);
        }
    }

    public void confirmOpen() {
        final ArrayList<? extends U9AbstractFile> files = getSelectedFiles();
        if (!files.isEmpty()) {
            host.showPreviewLoading();
            Intent data = new Intent();
            data.putParcelableArrayListExtra("Result", files);
            data.putExtra("ChooseAction", 1);
            setResult(Activity.RESULT_OK, data);
        }
    }

    public void goBack() {
        // the base model reports 1 while items are being selected
        if (super.getMode() == 1) {
            cancelSelection();
            return;
        }

        // With no picking in progress, back depends on the page: from the default list it cancels
        // the chooser, and from a category page it returns to the list.
        switch (mMode) {
            case STATE_DEFAULT:
                cancelChooser();
                break;
            case STATE_SELECTED:
                showFileList();
                break;
            case 8:
                showFileList();
                break;
            case STATE_PATH_ROOT:
            case STATE_PATH_DISK:
                // At the first folder, back returns to the default list. Deeper down,
                // onCountChanged with size minus 2 pops one entry, so a stack of 3 keeps indices 0
                // and 1 and reloads the parent.
                if (pathStack.size() == 1) {
                    if (super.getMode() == 1) {
                        return;
                    }
                    showFileList();
                } else {
                    onCountChanged(pathStack.size() - 2);
                }
                break;
        }
    }

    private void showFileList() {
        // Leaves any page for the default list; files and paging are reset, so reopening a
        // category starts again from its first page.
        files.clear();
        sortState.reset();
        refreshFileItems();
        setMode(STATE_DEFAULT);
    }

    private void cancelChooser() {
        setResult(Activity.RESULT_CANCELED, null);
        host.showPreviewLoading();
    }

    private void setResult(int resultCode, Intent data) {
        // Results are dropped when no listener was given.
        if (resultListener != null) {
            resultListener.onResult(resultCode, data);
        }
    }

    public boolean isAcceptingFiles() {
        // chooseType 1 and 3 pick files and 2 picks a directory; any other value is neither.
        return chooseType == 1 ||
                chooseType == 3;
    }

    public boolean isSelectingDir() {
        return chooseType == 2;
    }

    public boolean isNotDefaultMode() {
        return mMode != STATE_DEFAULT;
    }

    public boolean isDiskMode() {
        return mMode == STATE_PATH_ROOT || mMode == STATE_PATH_DISK;
    }

    public ScrollPosition currentScrollState() {
        // With no current folder the list starts at the top, and a path with no saved entry also
        // gives position 0.
        if (getCurrentPath() == null)
            return new ScrollPosition(0);

        ScrollPosition positon = null;
        String path = getCurrentPath().getPath();
        if (scrollStates != null && path != null && scrollStates.containsKey(path)) {
            positon = scrollStates.get(path);
        }
        return positon == null ? new ScrollPosition(0) : positon;
    }

    public void saveScrollState(ScrollPosition scrollPosition) {
        if (getCurrentPath() == null)
            return;

        scrollStates.put(getCurrentPath().getPath(), scrollPosition);
    }

    public void enterSelectMode() {
        // The base mode is 1 only while the rows are being made selectable and is set back to 0 at
        // the end, so goBack's picking check stays false until onItemSelected sets it to 1.
        super.setMode(1);
        this.showCheckbox.set(true);
        notifyPropertyChanged(85);

        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : fileItems) {
            item.setSelectable(true);
        }
        super.setMode(0);
    }

    @Override
    public void onItemSelected(com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem stub) {
        // count is read before the row flips. Unselecting the last row clears the flags and the
        // base mode, while selecting the first row enters select mode and sets base mode 1; with 0
        // selected, a tap gives count 1 and hasSelection true.
        int count = selectedCount.get();
        if (stub.isSelected()) {
            count--;
            if (count == 0) {
                allSelected.set(false);
                hasSelection.set(false);
                super.setMode(0);
            }
        } else {
            if (count == 0) {
                enterSelectMode();
                allSelected.set(true);
                super.setMode(1);
            }
            count++;
        }
        stub.setSelected(!stub.isSelected());
        selectedCount.set(count);
        hasSelection.set(selectedCount.get() != 0);
        notifyPropertyChanged(82);
        notifyPropertyChanged(83);
        notifyPropertyChanged(87);
    }

    public void toggleSelectAll() {
        // isAllSelected is true while anything is left unselected, so the toggle selects every row
        // unless all are already picked, in which case it clears them all; with 3 of 5 selected it
        // sets the count to 5.
        boolean selected = isAllSelected();
        if (selected) {
            selectedCount.set(files.size());
        } else {
            selectedCount.set(0);
        }

        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : fileItems) {
            item.setSelected(selected);
        }
        hasSelection.set(selectedCount.get() != 0);
        notifyPropertyChanged(82);
        notifyPropertyChanged(83);
        notifyPropertyChanged(87);
    }

    public void clearSelection() {
        selectedCount.set(0);
        hasSelection.set(false);
        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : fileItems) {
            item.setSelected(false);
        }
        notifyPropertyChanged(82);
        notifyPropertyChanged(83);
        notifyPropertyChanged(87);
    }

    public void exitSelectMode() {
        // Unlike clearSelection, this also hides the checkboxes and makes every row unselectable.
        super.setMode(0);
        this.showCheckbox.set(false);
        for (com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem item : fileItems) {
            item.setSelected(false);
            item.setSelectable(false);
        }
        selectedCount.set(0);
        notifyPropertyChanged(83);
        notifyPropertyChanged(87);
        notifyPropertyChanged(85);
    }

    public void cancelSelection() {
        // Clears picks and flags but keeps the checkboxes shown, and the base mode returns to 0.
        clearSelection();
        allSelected.set(false);
        hasSelection.set(false);
        super.setMode(0);
    }

    public ArrayList<? extends U9AbstractFile> getSelectedFiles() {
        ArrayList<U9AbstractFile> selectedFiles = new ArrayList<>();
        // Selection is read from the U9File objects in files, not from the row items.
        for (U9AbstractFile f : files) {
            if (f.isSelected()) {
                selectedFiles.add(f);
            }
        }
        return selectedFiles;
    }

    public String getTitle() {
        int count = getSelectedFiles().size();
        if (count == 0) {
            return mContext.getString(R.string.title_choose_file);
        } else {
            return mContext.getString(R.string.title_disk_selection_selected_count, count);
        }
    }

    public boolean isAllSelected() {
        // True when nothing is selected or when fewer than all files are, e.g. 0 of 5 or 3 of 5;
        // false at 5 of 5.
        return selectedCount.get() == 0 || selectedCount.get() < files.size();
    }

    public boolean isSelectMode() {
        return this.showCheckbox.get();
    }

    public int getSelectedCount() {
        return selectedCount.get();
    }

    private void refreshPathItems() {
        ObservableList<CategoryItem> pathItems = new ObservableArrayList<>();
        // Breadcrumb items exist only on the two folder pages, and each carries its stack index;
        // on any other page the list is empty.
        if (mMode == STATE_PATH_ROOT || mMode == STATE_PATH_DISK) {
            for (int i = 0; i < pathStack.size(); i++) {
                PathItem item = new PathItem(this, pathStack.get(i), i);
                pathItems.add(item);
            }
        }
        this.pathItems = pathItems;
        notifyPropertyChanged(73);
    }

    public List<CategoryItem> getPathItems() {
        return pathItems;
    }

    private FileItem getCurrentPath() {
        // Folder pages use the top of pathStack and get null while the stack is empty.
        if (category == 0) {
            if (pathStack.size() > 0) {
                return pathStack.get(pathStack.size() - 1);
            }
            return null;
        } else {
            // categories are shown under a virtual path named after the category
            String name = RenameDialog.getCategoryName(category);
            return FileItem.fromPathAndName("/" + name, name);
        }
    }

    /**
     * Synchronized on the chooser, so it shares its lock with the list rebuild in onListChanged.
     */
    private synchronized void addFiles(List<U9File> files) {
        List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> items = new ArrayList<>();
        this.files.addAll(files);
        for (U9AbstractFile f : files) {
            // New rows take the current checkbox state, so a page appended during select mode is
            // selectable too.
            f.setSelectable(showCheckbox.get());
            items.add(new ChooserFileItem(this, f));
        }
        this.fileItems.addAll(items);
        notifyPropertyChanged(26);
        notifyPropertyChanged(32);
    }

    private void refreshFileItems() {
        try {
            // Folder listings sort with mode 3 and categories with mode 1. An exception from
            // sorting is ignored, and the rows are still rebuilt in the current order.
            if (category == 0) {
                FileUtils2.sortFiles(files, 3);
            } else {
                FileUtils2.sortFiles(files, 1);
            }
        } catch (Exception e) {

        }
        List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> items = new ArrayList<>();
        for (U9AbstractFile f : files) {
            f.setSelectable(showCheckbox.get());
            items.add(new ChooserFileItem(this, f));
        }
        // The row list is replaced by a new object, whereas addFiles appends to the existing one.
        fileItems = items;

        notifyPropertyChanged(26);
        notifyPropertyChanged(32);
    }

    public List<com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem> getFileItems() {
        return fileItems;
    }

    @Override
    public void setMode(int mode) {
        // Overrides the base setMode, so a plain setMode call only moves between pages; code that
        // needs the base picking mode calls super.setMode.
        this.mMode = mode;
        notifyPropertyChanged(92);
        notifyPropertyChanged(94);
    }

    @Override
    public void onCountChanged(int index) {
        // Truncates pathStack to index plus 1 entries. With 4 entries and index 1, entries 3 and 2
        // are removed and the second folder is reloaded.
        cancelSelection();
        for (int i = pathStack.size() - 1; i > index; i--) {
            pathStack.remove(i);
        }
        reloadPath();
    }

    @Override
    public void onItemClick(U9AbstractFile fileItem) {
        FileItem item;
        // The two volume entries shown at the root become named stack entries carrying the same
        // tag; any other item is pushed by its path alone.
        if (fileItem.getTag().equals("Internal")) {
            item = FileItem.fromPathAndName(fileItem.getPath(),
                    mContext.getString(R.string.label_file_chooser_internal_storage));
            item.setTag("Internal");
        } else if (fileItem.getTag().equals("External")) {
            item = FileItem.fromPathAndName(fileItem.getPath(),
                    mContext.getString(R.string.label_file_chooser_sdcard_storage));
            item.setTag("External");
        } else {
            item = FileItem.fromPath(fileItem.getPath());
        }
        pathStack.add(item);
        reloadPath();
    }

    private void reloadPath() {
        // Picks are cleared before the load starts, and the breadcrumb is rebuilt right after
        // starting it, without waiting for the files.
        clearSelection();
        loadFiles(true);
        refreshPathItems();
    }

    public void loadFiles(boolean showLoading) {
        if (mMode != STATE_PATH_DISK && category != 0) {
            loading.set(true);
            loading.set(false);
        } else {
            // Folder pages pass the current picks, so rows that stay in the listing keep their
            // state.
            loadFilesAsync(showLoading, getSelectedFiles());
        }
    }

    private void loadFilesAsync(final boolean showLoading,
                                final List<? extends U9AbstractFile> selectedFiles) {
        if (this.loading.get()) {
            return;
        }

        if (showLoading) {
            loading.set(true);
        }

        // category is checked again here because a non-zero category can reach this point only on
        // the shared-disk page, and that case loads through FileLoadTask.
        if (category != 0) {
            new FileLoadTask(mContext, this).execute();
        } else {
            AppConfig.getInstance().getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            final List<U9File> files = new ArrayList<>();
                            // At the first level of the root page with an SD card, the listing is
                            // replaced by two volume entries instead of the contents of "/".
                            if (mMode == STATE_PATH_ROOT
                                    && hasSdcard
                                    && pathStack.size() == 1) {
                                U9File internal = new U9File(externalRootPath,
                                        mContext.getString(R.string.label_file_chooser_internal_storage));
                                internal.setType(0);
                                internal.setTag("Internal");
                                files.add(internal);
                                U9File external = new U9File(sdcardRootPath,
                                        mContext.getString(R.string.label_file_chooser_sdcard_storage));
                                external.setType(0);
                                external.setTag("External");
                                files.add(external);
                            } else {
                                boolean showHidden = host.isShowAllFiles();
                                List<String> filePaths = FileShareTasks.listFiles2(
                                        getCurrentPath().getPath(), showHidden);
                                for (String p : filePaths) {
                                    U9File u9File = new U9File(p);
                                    // carry over the selection state of files that were selected before
                                    if (selectedFiles != null) {
                                        for (U9AbstractFile file : selectedFiles) {
                                            if (TextUtils.equals(p, file.getPath())) {
                                                u9File.setSelected(file.isSelected());
                                                // Removing the match means later paths compare
                                                // against fewer entries; the list comes fresh from
                                                // getSelectedFiles, so removing from it leaves files
                                                // unchanged.
                                                selectedFiles.remove(file);
                                                break;
                                            }
                                        }
                                    }
                                    files.add(u9File);
                                }
                            }

                            // The new list replaces files, and selectedCount is recomputed from
                            // it, so the count matches the carried-over picks before the rows are
                            // rebuilt.
                            FileChooser.this.files = files;
                            FileChooser.this.selectedCount.set(FileChooser.this.getSelectedFiles().size());

                            refreshFileItems();

                            if (showLoading) {
                                loading.set(false);
                            }
                        }
                    });
        }
    }

    @Override
    public void bindIcon(ImageView imageView, U9AbstractFile fileItem, int category) {
        // The shared ImageLoader instance is fetched on first use.
        if (thumbnailLoader == null)
            thumbnailLoader = ImageLoader.getInstance();
        thumbnailLoader.display(imageView, fileItem, category);
    }

    @Override
    public int getCategoryFilter() {
        return category;
    }

    @Override
    public void setCategoryFilter(int category) {
        // Switching the filter clears picks first. A non-zero category empties the list and loads
        // through FileLoadTask, while category 0 lists the current folder.
        clearSelection();
        this.category = category;
        if (this.category != 0) {
            this.files.clear();
            refreshFileItems();

            loading.set(true);
            new FileLoadTask(mContext, this).execute();
        } else {
            loadFiles(true);
        }
        notifyPropertyChanged(6);
        refreshPathItems();
    }

    @Override
    public void onListChanged(List<U9File> files) {
        if (host != null) {
            host.dismissDialogs();
        }
        // The new list is stored at once, while rows are rebuilt and picks cleared on the executor
        // under the chooser's lock. addFiles takes the same lock, so an appended page cannot
        // interleave with the rebuild.
        this.files = files;

        AppConfig.getInstance().getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FileChooser.this) {
                            refreshFileItems();

                            clearSelection();
                        }

                        // loading clears only after that rebuild finishes.
                        loading.set(false);
                    }
                });
    }

    private static class PathItem extends CategoryItem {

        private PathItem(FileListModel owner, FileItem item, int id) {
            super(owner, item, id);
        }
    }

    /**
     * Row type for the chooser. The Internal and External volume entries show fixed icons, show no
     * file info and cannot be selected, and a long press on any row toggles it through
     * onItemSelected.
     */
    private static class ChooserFileItem extends com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem {
        private ChooserFileItem(FileListModel owner, U9AbstractFile file) {
            super(owner, file);
        }

        @Override
        public CharSequence getFileInfo(Context context) {
            if (file.getTag().equals("External") || file.getTag().equals("Internal")) {
                return null;
            }
            return super.getFileInfo(context);
        }

        @Override
        public void loadIcon(ImageView view) {
            if (file.getTag().equals("External")) {
                view.setImageResource(R.drawable.icon_sdcard);
            } else if (file.getTag().equals("Internal")) {
                view.setImageResource(R.drawable.icon_local_storage);
            } else {
                super.loadIcon(view);
            }
        }

        @Override
        public boolean isSelectable() {
            if (file.getTag().equals("External")) {
                return false;
            } else if (file.getTag().equals("Internal")) {
                return false;
            }
            return super.isSelectable();
        }

        @Override
        public boolean handleLongClick() {
            if (owner instanceof FileChooser) {
                ((FileChooser) owner).onItemSelected(this);
                return true;
            }
            return false;
        }
    }
}
