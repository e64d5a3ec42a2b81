/*
 * Backs the file picker: it owns the ordered list of browser pages (disk, cloud category, phone,
 * and an SD card page only when a second storage is detected) and tracks which page is current.
 * The fragment calls onPageSelected on tab changes, and most queries go to pages.get(currentTab).
 * As the HTTP server's FileSource it resolves and lists paths per page mode, dispatching each mode
 * to the matching page. As a ResultListener it copies or moves chosen files into the disk page's
 * current folder, and as a ProgressListener it shows a toast when that finishes and reloads the
 * current page at most once per second.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerViewModel;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseViewModel extends BaseObservable implements HttpServerService.FileSource, FileShareTasks.ProgressListener, FileChooser.ResultListener {

    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public final ObservableBoolean isEditing = new ObservableBoolean(false);
    public final ObservableBoolean isSelectAll = new ObservableBoolean(false);
    public final ObservableBoolean isRefreshing = new ObservableBoolean(false);

    public final ObservableBoolean isSendEnabled = new ObservableBoolean(false);
    public final ObservableInt totalCount = new ObservableInt(0);
    public final ObservableInt selectedCount = new ObservableInt(0);
    public final ObservableField<String> sendButtonText =
            new ObservableField<>(DisplayUtils.getString(R.string.btn_file_chooser_send_sure_param, 0));

    public final ObservableBoolean keyboardShown = new ObservableBoolean(false);

    public final ObservableField<String> pathText = new ObservableField<>("");
    public final ObservableField<String> titleText = new ObservableField<>("");

    /**
     * Index order matches the fragment's tabs and is what currentTab indexes into.
     */
    private List<BaseFileBrowser> pages = new ArrayList<>();

    /**
     * Index into pages; it changes only through selectTab.
     */
    private int currentTab = 0;
    private Context mContext;
    private DeviceConnectionController host;

    private String externalPath;
    private boolean hasSdCard = false;
    private String secondaryPath;

    /**
     * Wall-clock millis of the last reload triggered by update, used by shouldRefresh.
     */
    private long lastRefreshTime;

    private ValueAnimator animator = null;
    public ObservableBoolean hasDiskInfo = new ObservableBoolean(false);
    public ObservableField<String> subtitleText = new ObservableField<>("");

    private int mMode;

    private DiskFileBrowser diskTab;
    private DiskFileBrowser phoneTab;
    private CategoryFilePresenter apkTab;
    private CategoryFilePresenter archiveTab;
    private CategoryFilePresenter documentTab;
    private CategoryFilePresenter musicTab;
    private CategoryFilePresenter videoTab;

    private GatherCategoryFileHelper gatherHelper;

    private FileManagerViewModel fileManager;

    private CategoryFilePresenter cloudTab;
    private DiskFileBrowser sdcardTab;

    /**
     * The context must be a FragmentActivity, because it is cast here and cast to Activity again
     * in hideKeyboard.
     */
    @SuppressLint("WrongConstant")
    public ChooseViewModel(Context context, DeviceConnectionController host) {
        this.mContext = context;
        this.host = host;

        FolderListener folderListener = new FolderListener();
        gatherHelper = new GatherCategoryFileHelper((FragmentActivity) mContext, folderListener);

        externalPath = Environment.getExternalStorageDirectory().getPath();
        List<String> storages = MediaFileUtils.detectSecondaryStorage(context);
        // A second detected storage means an SD card; its path is the entry at index 1, and with
        // one or no entries secondaryPath stays null.
        if (storages.size() > 1) {
            hasSdCard = true;
            secondaryPath = storages.get(1);
        } else {
            hasSdCard = false;
        }

        // An alias of pages, so each add below goes directly into the list the fragment reads.
        List<BaseFileBrowser> gridItems = pages;

        diskTab = new DiskFileBrowser(context, this, 0);
        gridItems.add(diskTab);

        cloudTab = new CategoryFilePresenter(context, this, 1);
        gridItems.add(cloudTab);

        //我的手机
        phoneTab = new DiskFileBrowser(context, this, 2);
        gridItems.add(phoneTab);

        if (hasSdCard) {
            //我的sdcard
            sdcardTab = new DiskFileBrowser(context, this, 3);
            gridItems.add(sdcardTab);
        }

        mMode = 0;
    }

    public FileManagerViewModel getFileManager() {
        return fileManager;
    }

    /**
     * Delegates to whichever page is current, so the answer changes when the tab changes.
     */
    public boolean canGoBack() {
        return getCurrentPage().canGoBack();

    }

    public void goBack() {
        getCurrentPage().goBack();
    }

    public List<BaseFileBrowser> getChildren() {
        return pages;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Only a real change does work: the keyboard is hidden and the old page's selection cleared
     * before currentTab moves, so the old page is not left with stale picks.
     */
    private void selectTab(int value) {
        if (currentTab != value) {
            BaseFileBrowser currentPage = getCurrentPage();
            // 切换面板前关闭键盘并清除已选
            hideKeyboard();
            currentPage.clearSelection();
            // 切换面板
            currentTab = value;
            if (currentTab == 1) {
                isSelectAll.set(false);
            } else {
                isSelectAll.set(false);
            }
            refreshTitles();
        }
    }

    /**
     * Throws if currentTab is outside pages, for example 3 on a device without an SD card page.
     */
    public BaseFileBrowser getCurrentPage() {
        return pages.get(currentTab);
    }

    public boolean hasSdCard() {
        return hasSdCard;
    }


    public String getExternalPath() {
        return externalPath;
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    public void refreshDisk() {
        diskTab.resetToDisk();
    }

    public boolean isShowAllFiles() {
        return host.isShowAllFiles();
    }

    /**
     * For example a count of 3 sets selectedCount to 3 and formats 3 into the send button text
     * before notifying the binding.
     */
    public void updateSelectedCount(int count) {
        selectedCount.set(count);
        sendButtonText.set(DisplayUtils.getString(R.string.btn_file_chooser_send_sure_param, count));
        notifyPropertyChanged(82);
    }

    /**
     * Puts the current page's name into the path text, then notifies bindings by several numeric
     * property ids.
     */
    public void refreshTitles() {
        pathText.set(getCurrentPage().currentName());
        notifyPropertyChanged(15);
        notifyPropertyChanged(14);
        notifyPropertyChanged(13);
        notifyPropertyChanged(96);
        notifyPropertyChanged(8);
    }

    @Override
    public List<U9AbstractFile> listFiles3(int pageMode, String path) {
        List<U9AbstractFile> items = new ArrayList<>();
        switch (pageMode) {
            case 3:
                items = cloudTab.listChildren(path);
                break;
            case 1:
                items = diskTab.listShared(diskTab.resolveInternal(path));
                break;
            case 9:
                items = phoneTab.listPhone(phoneTab.resolvePhone(path));
                break;
            case 11:
                items = sdcardTab.listSdcard(sdcardTab.resolveSdcard(path));
                break;
        }

        return items;
    }

    @Override
    public File getFile(int pageMode, String path) {
        switch (pageMode) {
            case 3:
                return cloudTab.toFile(path);
            case 1:
                return new File(diskTab.resolveInternal(path));
            case 9:
                return new File(phoneTab.resolvePhone(path));
            case 11:
                return new File(sdcardTab.resolveSdcard(path));
        }

        return null;
    }

    @Override
    public List<U9AbstractFile> listChildFiles(int pageMode, String path) {
        List<U9AbstractFile> items = new ArrayList<>();
        switch (pageMode) {
            case 1:
                items = diskTab.listInternalAll(diskTab.resolveInternal(path));
                break;
            case 9:
                items = phoneTab.listPhoneAll(phoneTab.resolvePhone(path));
                break;
            case 11:
                items = sdcardTab.listSdcardAll(sdcardTab.resolveSdcard(path));
                break;
        }

        return items;
    }

    @Override
    public String getFileLabel(int pageMode, String path) {
        String label = path;
        switch (pageMode) {
            case 3:
                label = cloudTab.resolvePath(path);
                break;
            case 1:
                label = diskTab.resolveInternal(path);
                break;
            case 9:
                label = phoneTab.resolvePhone(path);
                break;
            case 11:
                label = sdcardTab.resolveSdcard(path);
                break;
        }
        return label;
    }


    @Override
    public String navigateTo(int pageMode) {
        String path = "/";
        switch (pageMode) {
            case 3:
                path = cloudTab.getRootDirectory();
                break;
            case 1:
                path = diskTab.getInternalRoot();
                break;
            case 9:
                path = phoneTab.getPhoneRoot();
                break;
            case 11:
                path = sdcardTab.getSdcardRoot();
                break;
        }
        return path;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<U9AbstractFile> files1 = data.getParcelableArrayListExtra("Result");
            if (files1 != null) {
                // A missing ChooseAction counts as 1, a copy; 2 moves, and any other value does
                // nothing.
                int action = data.getIntExtra("ChooseAction", 1);
                List<String> files = new ArrayList<>();
                for (U9AbstractFile file : files1) {
                    files.add(file.getPath());
                }
                if (action == 1) {
                    diskTab.copyFiles(files, diskTab.currentPath());
                } else if (action == 2) {
                    diskTab.moveFiles(files, diskTab.currentPath());
                }
            }
        }
    }

    @Override
    public void update(int action) {
        // A completion toast appears for action 0 (copy) or 1 (move); other actions skip the toast
        // but can still reload.
        if (action == 0) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_copy_finished);
        } else if (action == 1) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_move_finished);
        }

        // Throttled so a burst of progress callbacks reloads the page at most once per second.
        if (shouldRefresh()) {
            getCurrentPage().reloadFiles(false);
        }
    }

    private boolean shouldRefresh() {
        long now = System.currentTimeMillis();
        // For example, after a reload at 5000 ms an update at 5600 ms returns false, while one at
        // 6100 ms returns true and records 6100.
        if ((now - lastRefreshTime) > 1000) {
            lastRefreshTime = now;
            return true;
        }
        return false;
    }


    public void onClickBack() {
        if (getCurrentPage().canGoBack()) {
            getCurrentPage().goBack();
        }

    }

    /**
     * Clears every page, not only the current one.
     */
    public void clearSelection() {
        for (BaseFileBrowser page : getChildren()) {
            page.clearSelection();
        }
    }

    /**
     * Acts only when keyboardShown reports the keyboard as open, and resets that flag before
     * hiding it.
     */
    public void hideKeyboard() {
        if (keyboardShown.get()) {
            keyboardShown.set(false);
            KeyboardUtils.hideKeyboard((Activity) mContext);
        }
    }

    /**
     * Reads a stored sort-type value per tab position from PreferenceStore; positions beyond 4
     * fall back to 3.
     */
    public int getTabTitleRes(int position) {
        int stringID;

        switch (position) {
            case 0:
                stringID = PreferenceStore.getInstance().getDiskFileSortType(mContext);
                break;
            case 1:
                stringID = PreferenceStore.getInstance().getGallerySortType(mContext);
                break;
            case 2:
                stringID = PreferenceStore.getInstance().getPhoneFileSortType(mContext);
                break;
            case 3:
                stringID = PreferenceStore.getInstance().getSdcardFileSortType(mContext);
                break;
            case 4:
                stringID = PreferenceStore.getInstance().getOtherAppSortType(mContext);
                break;
            default:
                stringID = 3;
                break;
        }

        return stringID;
    }

    public void onPageSelected(int position) {
        selectTab(position);
    }


    void refreshHost() {
        host.refreshAll();
    }

    void notifyLoading(int category) {
        gatherHelper.startLoad(category);
    }


    void onFilesChosen(int category, List<? extends U9AbstractFile> files) {
        shareFiles(files);
    }

    void openPage(int pageNo) {
        // Passes the current page's selected paths and the page itself along with the page number.
        host.showFileSelect(pageNo, getCurrentPage().getSelectedPaths(), getCurrentPage());
    }

    @SuppressLint("StaticFieldLeak")
    public void shareFiles(final List<? extends U9AbstractFile> files) {
        host.showProgressResId(R.string.msg_share_file_loading);

        // A null argument means the current page's selection is used and the size task runs on the
        // app's shared executor.
        if (files == null) {
            final List<U9AbstractFile> selected = getCurrentPage().getSelectedFiles();
            // Reads the first selected entry, so this branch needs a selection that is not empty.
            final U9AbstractFile file = selected.get(0);
            new AsyncTask<U9AbstractFile, Object, Long>() {
                @Override
                protected Long doInBackground(U9AbstractFile... files) {
                    U9AbstractFile file = files[0];
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    // The computed size is written back into the file object as well as returned.
                    file.setSize(size);
                    return size;
                }

                @Override
                protected void onPostExecute(Long result) {
                    onSizeResult(result);
                }

                protected void onSizeResult(Long size) {
                    host.dismissDialogs();
                    // A zero size shows an empty-share toast and stops without showing any files.
                    if (size == 0) {
                        ToastHelper.getInstance().showMessage(R.string.msg_share_file_empty_tips);
                        return;
                    }
                    host.showFiles(selected);
                }
            }.executeOnExecutor(AppConfig.getInstance().getExecutor(), file);
        } else {
            // A supplied list is handled the same way, but the task runs with AsyncTask.execute
            // rather than the shared executor.
            final U9AbstractFile file = files.get(0);

            new AsyncTask<U9AbstractFile, Object, Long>() {
                @Override
                protected Long doInBackground(U9AbstractFile... files) {
                    U9AbstractFile file = files[0];
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    file.setSize(size);
                    return size;
                }

                @Override
                protected void onPostExecute(Long result) {
                    onSizeResult(result);
                }

                protected void onSizeResult(Long size) {
                    host.dismissDialogs();
                    if (size == 0) {
                        ToastHelper.getInstance().showMessage(R.string.msg_share_file_empty_tips);
                        return;
                    }
                    host.showFiles(files);
                }
            }.execute(file);
        }

    }


    /**
     * Safe to call without a host, in which case nothing happens.
     */
    void dismissProgress() {
        if (host != null) {
            host.dismissDialogs();
        }
    }

    public DeviceConnectionController getHost() {
        return host;
    }

    public boolean isFileManagerReady() {
        return fileManager != null;
    }

    public void onReady() {
    }

    /**
     * Routes folders gathered by GatherCategoryFileHelper to category pages by gather type.
     */
    private class FolderListener implements GatherCategoryFileHelper.GatherListener {

        @Override
        public void onFoldersLoaded(int gatherType, List<U9VirtualFolder> files) {
            // Types 1 and 8 both feed the cloud page; unlisted types are ignored.
            switch (gatherType) {
                case 1:
                    cloudTab.setVirtualFolders(files);
                    break;
                case 2:
                    documentTab.setVirtualFolders(files);
                    break;
                case 3:
                    musicTab.setVirtualFolders(files);
                    break;
                case 4:
                    videoTab.setVirtualFolders(files);
                    break;
                case 5:
                    archiveTab.setVirtualFolders(files);
                    break;
                case 6:
                    apkTab.setVirtualFolders(files);
                    break;
                case 8:
                    cloudTab.setVirtualFolders(files);
                    break;
            }

        }

        @Override
        public void onFoldersReset(int gatherType) {
            // Resets cover types 1 through 6 only, so type 8 results are never cleared here.
            switch (gatherType) {
                case 1:
                    cloudTab.clearFiles();
                    break;
                case 2:
                    documentTab.clearFiles();
                    break;
                case 3:
                    musicTab.clearFiles();
                    break;
                case 4:
                    videoTab.clearFiles();
                    break;
                case 5:
                    archiveTab.clearFiles();
                    break;
                case 6:
                    apkTab.clearFiles();
                    break;
            }
        }
    }
}
