/*
 * Holds the file browser's tab pages and exposes their state to data binding. The constructor
 * builds the page list: a disk page, a gallery page, a phone page, an optional second-storage page
 * and an other-app page. Many actions are forwarded to the page at tabIndex through
 * getCurrentPage. The panel also answers the HTTP server's file-source queries by page identifier,
 * and turns copy and move progress into toasts and throttled reloads. It tracks an mMode value
 * that drives the observable select and move flags, and onStart is where it registers itself as
 * file source and progress listener.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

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
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListFragment2;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileManagerCallback;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.wirelessdisk.recent.RecentFragment;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.MediaFileUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理面板, 管理各个文件页面并向界面提供绑定数据。
 */
public class FileManagerPanel extends BaseObservable implements
    HttpServerService.FileSource, FileShareTasks.ProgressListener, FileChooser.ResultListener{

    // 控制器
    private FileManagerViewModel controller;

    // 文件管理监听器
    private FileManagerCallback fileListener;

    public FileManagerViewModel getController() {
        return controller;
    }

    public void setController(FileManagerViewModel controller) {
        this.controller = controller;
    }

    // 视图实例
    private android.content.Context mContext;
    /**
     * Used for dialogs, turning device scanning on and off, the transfer queue and the file-select
     * screens; hideLoading is the only method that checks it for null.
     */
    private DeviceConnectionController host;
    private EditText searchInput;
    /**
     * Type 0 at list position 0; chooser copy and move results and favorites under the share
     * directory always go to this page, whichever tab is showing.
     */
    private DiskFileManager diskPage;
    /**
     * Receives gathered folders for target types 1 and 8 and answers file-source ids 3 and 12.
     */
    private CategoryPage galleryPage;
    private DiskFileManager phonePage;
    /**
     * Null unless a second storage path was detected; the file-source methods check it before use.
     */
    private DiskFileManager sdcardPage;
    private DiskFileManager otherAppPage;
    private CategoryPage categoryPage2;
    private CategoryPage categoryPage3;
    private CategoryPage categoryPage4;
    private CategoryPage categoryPage5;
    private CategoryPage categoryPage6;
    private FavoritePage shortcutHelper;

    /**
     * Gathers category folders and reports them to FolderCallback; onTabOpened starts a load and
     * onTabClosed restarts one.
     */
    private GatherCategoryFileHelper pager;

    // 上次刷新时间
    private long lastUpdateTime;

    public void showCurrentProperties(android.content.Context context) {
        getCurrentPage().showProperties(context);
    }

    /**
     * The index argument is ignored; the files go straight to prepareShare, which reads the first
     * element, so the list must be non-null and non-empty here.
     */
    void shareFiles(int i, List<? extends U9AbstractFile> files) {
        prepareShare(files);
    }

    public void showSortMenu(View v) {
        showBottomMenu(v);
    }

    /**
     * Acts only while tabIndex is -9, the same value showPopupMenu tests; then the favorite page
     * deletes its selected favorites.
     */
    public void onSearchDismissed() {
        if (this.tabIndex == -9) {
            this.shortcutHelper.deleteSelectedFavorites();
        }
    }

    public void onSearchCleared() {
        clearSearchKeyword();
    }

    /**
     * selectMode is true in both mode 1 and mode 5; multiSelect and moveMode tell the two apart.
     */
    public final ObservableBoolean selectMode = new ObservableBoolean(false);
    public final ObservableBoolean multiSelect = new ObservableBoolean(false);
    public final ObservableBoolean toolbarVisible = new ObservableBoolean(false);
    public final ObservableBoolean moveMode = new ObservableBoolean(false);
    public final ObservableBoolean sortVisible = new ObservableBoolean(false);
    /**
     * resetSelectionCounter zeroes this one when select mode ends, while selectedItemCount keeps
     * its last value.
     */
    public final ObservableInt selectedCount = new ObservableInt(0);
    public final ObservableInt selectedItemCount = new ObservableInt(0);
    /**
     * dismissSearch acts only while this is true.
     */
    public final ObservableBoolean searchActive = new ObservableBoolean(false);
    // A gallery folder is being gathered (CategoryPage); the host shows its loading indicator.
    public final ObservableBoolean loading = new ObservableBoolean(false);

    /**
     * Set to the current page's name by refreshTitle, which also copies it into optionText.
     */
    public final ObservableField<String> pathTitle = new ObservableField<>("");
    public final ObservableField<String> searchKeyword = new ObservableField<>("");

    // Shows the recent-files button while the tab browses.
    public ObservableBoolean optionVisible = new ObservableBoolean(true);
    public ObservableField<String> optionText = new ObservableField<>("");

    /**
     * List position is the tab index. It holds four or five pages, as the SD-card page is added
     * only with second storage, so without one every page after position 2 sits one place earlier.
     */
    private List<AbstractFileManagerPresenter> tabs = new ArrayList<>();
    /**
     * Changed only by switchTab, which also reloads the page it moves to (except position 1).
     */
    private int tabIndex=0;

    private boolean hasSecondStorage=false;
    /**
     * 0 after an exit, 1 after startSelectMode, 5 after startMoveMode; the enter and exit methods
     * compare against it so repeated calls do not re-toggle the flags or the host's device scan.
     */
    private int mMode;
    private String sdcardPath;
    private String secondStoragePath;
    private ValueAnimator animator=null;

    /**
     * context must be a FragmentActivity, because it is cast for the gather helper; dismissSearch
     * and submitSearch later cast it to Activity too.
     */
    public FileManagerPanel(android.content.Context context, DeviceConnectionController houst) {
        mContext = context;
        host = houst;

        FolderCallback listener = new FolderCallback();

        pager = new GatherCategoryFileHelper((FragmentActivity) mContext, listener);

        // Primary external storage path; openFavorite sends favorites under it to the phone page.
        sdcardPath = Environment.getExternalStorageDirectory().getPath();
        List<String> paths = MediaFileUtils.detectSecondaryStorage(context);
        // Only a second detected path counts as second storage: with two paths, the second is
        // used; with one or none, the SD-card page is skipped and secondStoragePath stays null.
        if (paths.size() > 1) {
            hasSecondStorage = true;
            secondStoragePath = paths.get(1);
        } else {
            hasSecondStorage = false;
        }

        // 页面初始化
        DiskFileManager page = new DiskFileManager(context, this, 0);
        // Each page gets a type number as its third argument; list positions match these types
        // only while the SD-card page exists.
        diskPage = page; tabs.add(page);

        CategoryPage gallery = new CategoryPage(context, this, 1);
        galleryPage = gallery; tabs.add(gallery);

        DiskFileManager page2 = new DiskFileManager(context, this, 2);
        phonePage = page2; tabs.add(page2);

        if (hasSecondStorage) {
            DiskFileManager page3 = new DiskFileManager(context, this, 3);
            sdcardPage = page3;
            tabs.add(page3);
        }

        // Type 4 but list position 3 when no second storage was found, which is why getSearchHint
        // and applyTabSetting switch on mType rather than tabIndex.
        DiskFileManager page5 = new DiskFileManager(context, this, 4);
        otherAppPage = page5; tabs.add(page5);

        // 默认模式
        mMode = 0;
    }

    public void onStart() {
        // Registers this panel as the server connector's file source and as the FileShareTasks listener,
        // so copy and move progress arrives in update.
        host.getTransferQueue().setFileSource(this);
        FileShareTasks.setListener(this);
    }

    public void setFileListener(FileManagerCallback listener) {
        fileListener = listener;
    }

    public boolean canGoBack() {
        return getCurrentPage().canGoBack();
    }

    public void goBack() {
        getCurrentPage().goBack();
    }

    /**
     * Returns the panel's own list, not a copy, so callers see every page and any change they
     * make.
     */
    public List<AbstractFileManagerPresenter> getChildren() {
        return tabs;
    }

    public String getSearchHint() {
        // Keyed by the current page's kind, not the list position: without an SD card the
        // other-app page sits at position 3.
        switch (getCurrentPage().mType) {
            case 0:
                return mContext.getString(R.string.msg_disk_search_file_hint, mContext.getString(R.string.label_disk_category_disk_v3));
            case 1:
                return mContext.getString(R.string.msg_disk_search_file_hint, mContext.getString(R.string.label_disk_category_gallery_v3));
            case 2:
                return mContext.getString(R.string.msg_disk_search_file_hint, mContext.getString(R.string.label_disk_category_phone));
            case 3:
                return mContext.getString(R.string.msg_disk_search_file_hint, mContext.getString(R.string.label_disk_category_sdcard));
            case 4:
                return mContext.getString(R.string.msg_disk_search_file_hint, mContext.getString(R.string.label_disk_category_other_app));
            default:
                return mContext.getString(R.string.msg_disk_search_file_hint, "");
        }
    }

    // 当前处于根目录或 Downloads 目录下时刷新磁盘页面
    public void refreshDownloads() {
        String path = diskPage.getRootPath();
        String dir = diskPage.getCurrentDir().getPath();
        // The root itself counts as a match; otherwise only directories whose path begins with
        // root plus "/Downloads" trigger a reload, e.g. root /x reloads for /x/Downloads/a but not
        // for /x/Docs.
        if (TextUtils.equals(path, dir)) {
            diskPage.reload(false);
        } else {
            String p = path + File.separator + "Downloads";
            if (!TextUtils.isEmpty(dir) && dir.startsWith(p)) {
                diskPage.reload(false);
            }
        }
    }

    /** 获取当前 Tab Index */
    public int getCurrentTab() {
        return tabIndex;
    }

    /**
     * Does nothing when p is already current. Otherwise the old page leaves search and selection
     * before the index changes, so those exits act on the page being left. p must be a valid
     * position in tabs, or refreshTitle throws once tabIndex is set.
     */
    private void switchTab(int p) {
        if (tabIndex != p) {
            AbstractFileManagerPresenter page = getCurrentPage();
            page.exitSearch();
            page.exitSelectionMode();
            tabIndex = p;
            if (tabIndex == 1) {
                toolbarVisible.set(false);
            } else {
                toolbarVisible.set(false);
            }
            refreshTitle();
            // Position 1 is the only page not reloaded on a switch.
            if (p != 1) {
                tabs.get(p).reload(false);
            }
        }
    }

    /**
     * Methods that forward to a page all pass through here, so tabIndex must be a valid position
     * in tabs when they run.
     */
    public AbstractFileManagerPresenter getCurrentPage() {
        return tabs.get(tabIndex);
    }

    public boolean hasSecondStorage() {
        return hasSecondStorage;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public String getSecondStoragePath() {
        return secondStoragePath;
    }

    /**
     * Absolute form of the static FileStore.currentDir; openFavorite checks it first when routing
     * a favorite.
     */
    public String getShareDirectory() {
        return new File(FileStore.currentDir).getAbsolutePath();
    }

    public void refreshDiskPage() {
        diskPage.initDiskRoot();
    }

    public boolean isShowAllFiles() {
        return host.isShowAllFiles();
    }

    public void toggleSelectAllOnCurrentPage() {
        getCurrentPage().selectAll();
    }

    // 文件夹加载回调
    private class FolderCallback implements GatherCategoryFileHelper.GatherListener {
        /**
         * Type 8 goes to the gallery page like type 1; any other unlisted type is dropped.
         */
        @Override
        public void onFoldersLoaded(int targetType, List<U9VirtualFolder> folders) {
            switch (targetType) {
                case 1:
                    galleryPage.setVirtualFolders(folders);
                    break;
                case 2:
                    categoryPage2.setVirtualFolders(folders);
                    break;
                case 3:
                    categoryPage3.setVirtualFolders(folders);
                    break;
                case 4:
                    categoryPage4.setVirtualFolders(folders);
                    break;
                case 5:
                    categoryPage5.setVirtualFolders(folders);
                    break;
                case 6:
                    categoryPage6.setVirtualFolders(folders);
                    break;
                case 8:
                    galleryPage.setVirtualFolders(folders);
                    break;
                default:
                    break;
            }
        }

        /**
         * Unlike onFoldersLoaded, type 8 is not handled here, so a reset for it leaves the gallery
         * page's files as they are.
         */
        @Override
        public void onFoldersReset(int targetType) {
            switch (targetType) {
                case 1:
                    galleryPage.clearFiles();
                    break;
                case 2:
                    categoryPage2.clearFiles();
                    break;
                case 3:
                    categoryPage3.clearFiles();
                    break;
                case 4:
                    categoryPage4.clearFiles();
                    break;
                case 5:
                    categoryPage5.clearFiles();
                    break;
                case 6:
                    categoryPage6.clearFiles();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Guarded by mMode, so a second call in mode 1 neither re-notifies nor disables device scan
     * again.
     */
    public void startSelectMode() {
        if (mMode != 1) {
            mMode = 1;

            // 显示编辑菜单
            selectMode.set(true);

            // 全选开关
            multiSelect.set(true);

            // Notifies binding id 82, the same id that setSelectedCount and startMoveMode raise.
            notifyPropertyChanged(82);

            // Device scanning stays off until exitSelectMode or exitMoveMode turns it back on.
            host.disableDeviceScan();
        }
    }

    /**
     * Resets to 0 from any non-zero mode, including 5, but clears only the select flags;
     * exitCurrentMode picks the matching exit by mMode.
     */
    public void exitSelectMode() {
        if (mMode != 0) {
            mMode = 0;

            // 隐藏个数
            resetSelectionCounter();

            // 隐藏编辑菜单
            selectMode.set(false);

            // 撤销全选
            multiSelect.set(false);

            host.enableDeviceScan();
        }
    }

    /**
     * Both observables get the same value, and binding id 82 is raised so views bound to it
     * reread.
     */
    public void setSelectedCount(int selectedItemCount) {
        this.selectedItemCount.set(selectedItemCount);
        // the tab's selection bar shows this count and enables its actions by it
        selectedCount.set(selectedItemCount);
        notifyPropertyChanged(82);
    }

    /**
     * Mode 5 shares selectMode with mode 1 but raises moveMode instead of multiSelect.
     */
    public void startMoveMode() {
        if (mMode != 5) {
            mMode = 5;

            // 显示编辑菜单
            selectMode.set(true);

            // 粘贴模式
            moveMode.set(true);

            notifyPropertyChanged(82);

            host.disableDeviceScan();
        }
    }

    /**
     * Any non-zero mode passes the guard; only selectMode and moveMode are cleared, and the
     * selection counter is left as it is.
     */
    public void exitMoveMode() {
        if (mMode != 0) {
            mMode = 0;

            // 隐藏编辑菜单
            selectMode.set(false);

            // 退出粘贴模式
            moveMode.set(false);

            host.enableDeviceScan();
        }
    }

    /**
     * Both title fields take the current page's name before binding ids 15, 14, 13, 96 and 8 are
     * notified, so getters bound to them read the new page; switchTab calls this after changing
     * tabIndex.
     */
    public void refreshTitle() {
        pathTitle.set(getCurrentPage().getCurrentName());
        optionText.set(pathTitle.get());
        notifyPropertyChanged(15);
        notifyPropertyChanged(14);
        notifyPropertyChanged(13);
        notifyPropertyChanged(96);
        notifyPropertyChanged(8);
    }

    public void reloadCurrentPage() {
        getCurrentPage().reload(false);
    }

    public boolean canSelectAll() {
        return getCurrentPage().canSelectAll();
    }

    public boolean isCurrentPageBusy() {
        return getCurrentPage().isSearchActive();
    }

    /**
     * True only for DiskFileManager pages: positions 0 and 2, the SD-card page and the other-app
     * page.
     */
    public boolean isCategoryPage() {
        AbstractFileManagerPresenter page = getCurrentPage();
        return page instanceof DiskFileManager;
    }

    public @DrawableRes
    int getCategoryIconRes() {
        if (isCategoryPage()) {
            // Throws ClassCastException unless the DiskFileManager also implements
            // SelectionCallback.
            FileListModel.SelectionCallback categoryPage = (FileListModel.SelectionCallback) getCurrentPage();
            int category = categoryPage.getCategoryFilter();
            // Filters 0 to 7 each map to their own icon; anything else falls back to the all icon,
            // e.g. 9 gives icon_category_all_white.
            switch (category) {
                case 0:
                    return R.drawable.icon_category_all_white;
                case 1:
                    return R.drawable.icon_category_image_white;
                case 2:
                    return R.drawable.icon_category_video_white;
                case 3:
                    return R.drawable.icon_category_audio_white;
                case 4:
                    return R.drawable.icon_category_document_white;
                case 5:
                    return R.drawable.icon_category_apk_white;
                case 6:
                    return R.drawable.icon_category_zip_white;
                case 7:
                    return R.drawable.icon_category_other_white;
                default:
                    return R.drawable.icon_category_all_white;
            }
        } else {
            return R.drawable.icon_category_all_white;
        }
    }

    public boolean isCurrentPageActive() {
        AbstractFileManagerPresenter page = getCurrentPage();
        return page.isSearchable();
    }

    public boolean canPasteCurrent() {
        return canPasteCurrentFiles();
    }

    // 按页面类型列出路径下的文件
    @Override
    public List<U9AbstractFile> listFiles3(int page, String path) {
        // Ids here are file-source ids, not tab positions: 1 disk, 3 gallery, 9 phone, 11 SD card,
        // 12 gallery by tag. Unknown ids, and 11 without second storage, return the empty list,
        // never null.
        List<U9AbstractFile> result = new ArrayList<>();
        switch (page) {
            case 1:
                // The relative path is resolved against the page's root before listing.
                result = diskPage.listMyDiskFiles(diskPage.resolveMyDiskPath(path));
                break;
            case 3:
                result = galleryPage.listFilesForPath(path);
                break;
            case 9:
                result = phonePage.listPhoneFiles(phonePage.resolvePhonePath(path));
                break;
            case 11:
                // sdcardPage is created only when a second storage was detected; without one the
                // request is treated as an unknown page.
                if (sdcardPage == null) break;
                result = sdcardPage.listSdcardFiles(sdcardPage.resolveSdcardPath(path));
                break;
            case 12:
                result = galleryPage.listChildrenByTag(path);
                break;
        }
        return result;
    }

    // 按页面类型将相对路径解析为文件
    @Override
    public File getFile(int pageIdx, String relPath) {
        // Returns null for unknown ids, for 12, and for 11 without second storage, so callers must
        // handle null.
        switch (pageIdx) {
            case 1:
                return new File(diskPage.resolveMyDiskPath(relPath));
            case 3:
                return galleryPage.toLocalFile(relPath);
            case 9:
                return new File(phonePage.resolvePhonePath(relPath));
            case 11:
                if (sdcardPage == null) break;
                return new File(sdcardPage.resolveSdcardPath(relPath));
        }
        return null;
    }

    /**
     * 列出目录下的子文件
     *
     * @param page 页面标识
     * @param path 路径
     * @return 文件列表
     */
    @Override
    public List<U9AbstractFile> listChildFiles(int page, String path) {
        // Recursive listing exists only for disk, phone and SD card; gallery ids and unknown ids
        // get an empty list.
        List<U9AbstractFile> result = new ArrayList<>();
        switch (page) {
            case 9:
                result = phonePage.listPhoneFilesRecursive(phonePage.resolvePhonePath(path));
                break;
            case 1:
                result = diskPage.listMyDiskFilesRecursive(diskPage.resolveMyDiskPath(path));
                break;
            case 11:
                if (sdcardPage == null) break;
                result = sdcardPage.listSdcardFilesRecursive(sdcardPage.resolveSdcardPath(path));
                break;
        }
        return result;
    }

    /**
     * 将相对路径解析为对应页面中的路径
     *
     * @param page 页面标识
     * @param path 相对路径
     * @return 解析后的路径, 未知页面时原样返回
     */
    @Override
    public String getFileLabel(int page, String path) {
        String label = path;
        switch (page) {
            case 1:
                return diskPage.resolveMyDiskPath(path);
            case 11:
                // Without the SD-card page this breaks out and returns the path unchanged, the
                // same as an unknown id.
                if (sdcardPage == null) break;
                return sdcardPage.resolveSdcardPath(path);
            case 9:
                return phonePage.resolvePhonePath(path);
            case 3:
                return galleryPage.normalizePath(path);
        }
        return label;
    }

    /**
     * 获取页面的根目录
     *
     * @param page 页面标识
     * @return 根目录, 未知页面时为 "/"
     */
    @Override
    public String navigateTo(int page) {
        String relPath = "/";
        switch (page) {
            case 1:
                return diskPage.getMyDiskRoot();
            case 11:
                // A missing SD-card page falls back to "/".
                if (sdcardPage == null) break;
                return sdcardPage.getSdcardRoot();
            case 9:
                return phonePage.getPhoneRoot();
            case 3:
                return galleryPage.getStartPath();
        }
        return relPath;
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        if (requestCode == Activity.RESULT_OK) {
            // A null "Result" list ends the call without doing anything.
            List<U9AbstractFile> result = data.getParcelableArrayListExtra("Result");
            if (result != null) {
                // A missing ChooseAction defaults to 1, a copy; 2 moves, and other values do
                // nothing. Either way the files land in the disk page's current path, whichever
                // tab is showing.
                int action = data.getIntExtra("ChooseAction", 1);
                List<String> paths = new ArrayList<>();
                for (U9AbstractFile file : result) {
                    paths.add(file.getPath());
                }
                if (action == 1) {
                    diskPage.copyFiles(paths, diskPage.getCurrentPath());
                } else if (action == 2) {
                    diskPage.moveFiles(paths, diskPage.getCurrentPath());
                }
            }
        }
    }

    @Override
    public void update(int operate) {
        // Codes 0 and 1 show copy and move finished; any other code only runs the refresh check.
        switch (operate) {
            case 0:
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_copy_finished);
                break;
            case 1:
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_move_finished);
                break;
            default:
                break;
        }

        // 是否需要刷新
        boolean needUpdate = shouldRefresh();
        // Reloads only the current page, at most once per second, so a burst of progress calls
        // causes one reload.
        if (needUpdate) {
            AbstractFileManagerPresenter page = getCurrentPage();
            page.reload(false);
        }
    }

    /**
     * 距离上次刷新超过一秒时才刷新
     *
     * @return true - 需要刷新, false - 不需要刷新
     */
    private boolean shouldRefresh() {
        // lastUpdateTime starts at 0, so the first call always passes. With the last reload at
        // 5000, a call at 5800 returns false; one at 6001 returns true and stores 6001. Only a
        // passing call moves the stamp.
        long now = System.currentTimeMillis();
        long interval = now - lastUpdateTime;
        // 时间间隔
        if (interval > 1000L) {
            lastUpdateTime = now;
            return true;
        }
        return false;
    }

    public void showMenuForCurrent(View v, ImageView iconView) {
        AbstractFileManagerPresenter page = getCurrentPage();
        // Pages that are not SelectionCallback get nothing, not even the log entry.
        if (page instanceof FileListModel.SelectionCallback) {
            UarLogger.logDiskChooseCategory(mContext);
            PopupHelper.showCategoryPopup((FileListModel.SelectionCallback) page, v, iconView, null);
        }
    }

    public void openSearchFragment() {
        RecentFragment f = RecentFragment.newInstance(getHost());
        ChooserSingleton.getInstance().showFragment(f);
    }

    /**
     * The panel's mode switches first, then the page enters its own selection mode.
     */
    public void startSelectionMode() {
        startSelectMode();
        AbstractFileManagerPresenter page = getCurrentPage();
        page.enterSelectionMode();
    }

    public void showPopupMenu(View vs1, View adjacentAnchor, EditText adjacentControl) {
        PopupWindow popup;
        // The favorite-folder menu is used only while tabIndex is -9; either popup drops below
        // adjacentAnchor, offset down by 5 dp.
        if (this.tabIndex == -9) {
            popup = PopupHelper.showFavoriteFolderMenu(adjacentAnchor.getContext(), this, vs1, adjacentControl);
        } else {
            popup = PopupHelper.showFileManagerMenu(adjacentAnchor.getContext(), this, vs1, adjacentControl);
        }
        popup.showAsDropDown(adjacentAnchor, 0, DisplayUtils.dpToPx(5));
    }

    public void onClickBack() {
        if (getCurrentPage().canGoBack()) {
            getCurrentPage().goBack();
        }
    }

    public void openFileChooser() {
        host.showTransferPanel(this, 2);
    }

    public void toggleSelectAll() {
        toggleSelectAllOnCurrentPage();
    }

    /**
     * The page always leaves selection first; the panel exit is chosen by mMode, and mode 0 does
     * nothing more.
     */
    public void exitCurrentMode() {
        // 退出页面选择模式
        getCurrentPage().exitSelectionMode();
        if (mMode == 1) {
            exitSelectMode();
        } else if (mMode == 5) {
            exitMoveMode();
        }
    }

    /**
     * Passes action 2; showMoveDialog passes 1 and showShareDialog 3, each with the current page's
     * selected paths.
     */
    public void showCopyDialog() {
        showFileDialog(2);
    }

    /**
     * Builds the path list from fileArray rather than the page's selection; n is handed to the
     * host unchanged.
     */
    public void performFileOperation(int n, List<U9AbstractFile> fileArray) {
        List<String> paths = new ArrayList<>();
        for (U9AbstractFile file : fileArray) {
            paths.add(file.getPath());
        }
        host.showFileSelect(n, paths, getCurrentPage());
    }

    public void showMoveDialog() {
        showFileDialog(1);
    }

    public void shareCurrentFiles() {
        // null tells prepareShare to use the current page's selection.
        prepareShare(null);
    }

    public void confirmDeleteSelected(android.content.Context ctx) {
        getCurrentPage().confirmDeleteSelected(ctx);
    }

    public void onShareClick() {
        showShareDialog();
    }

    public void saveSelectedToDisk() {
        getCurrentPage().saveToDisk();
    }

    public void saveSelectedToGallery() {
        getCurrentPage().saveToGallery();
    }

    public void editSelectedLabels() {
        getCurrentPage().editSelectedLabels();
    }

    public void renameSelected(android.content.Context ctx) {
        getCurrentPage().renameSelected(ctx);
    }

    public void openSelectedWith(android.content.Context ctx) {
        getCurrentPage().openWith(ctx);
    }

    public void shareSelectedFiles(android.content.Context ctx) {
        getCurrentPage().shareFiles(ctx);
    }

    public void cancelSearch() {
        dismissSearch();
    }

    public void dismissSearch() {
        // Acts only while searchActive is true, so repeated calls do not hide the keyboard or exit
        // search again; mContext must be an Activity for the cast.
        if (searchActive.get()) {
            searchActive.set(false);
            KeyboardUtils.hideKeyboard((Activity) mContext);
            getCurrentPage().exitSearch();
        }
    }

    public void clearSearchKeyword() {
        searchKeyword.set("");
    }

    public void submitSearch() {
        // The keyboard is hidden even when performSearch then rejects an empty keyword.
        KeyboardUtils.hideKeyboard((Activity) mContext);
        performSearch();
    }

    public void performSearch() {
        String key = searchKeyword.get();
        // An empty or null keyword shows a toast and leaves the page as it is.
        if (TextUtils.isEmpty(key)) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_search_error_key_empty);
            return;
        }
        // 开始搜索
        getCurrentPage().startSearch();
    }

    public void onMenuAction(android.content.Context ctx) {
        UarLogger.logDiskNewFolder(ctx);
        AbstractFileManagerPresenter page = getCurrentPage();
        // FavoritePage is checked first, so it gets the new-folder dialog even if it also
        // implements FileActionListener; other pages get onOpenPreview, and pages with neither are
        // only logged.
        if (page instanceof FavoritePage) {
            FavoritePage helper = (FavoritePage) page;
            helper.showNewFolderDialog(ctx);
        } else if (page instanceof FileListModel.FileActionListener) {
            FileListModel.FileActionListener listener = (FileListModel.FileActionListener) page;
            listener.onOpenPreview(ctx);
        }
    }

    public void showTopMenu(View view) {
        PopupHelper.showViewTypePopup(view, this);
    }

    /**
     * Takes a page kind (0 to 4), not a list position, and returns that kind's stored sort type;
     * any other value gives 3.
     */
    public int getTabPadding(int tab) {
        switch (tab) {
            case 0:
                return PreferenceStore.getInstance().getDiskFileSortType(mContext);
            case 1:
                return PreferenceStore.getInstance().getGallerySortType(mContext);
            case 2:
                return PreferenceStore.getInstance().getPhoneFileSortType(mContext);
            case 3:
                return PreferenceStore.getInstance().getSdcardFileSortType(mContext);
            case 4:
                return PreferenceStore.getInstance().getOtherAppSortType(mContext);
            default:
                return 3;
        }
    }

    public int getCurrentItemCount() {
        AbstractFileManagerPresenter page = getCurrentPage();
        // Returns the current page's sort mode.
        return page.getSortMode();
    }

    public void refreshAllPages() {
        List<AbstractFileManagerPresenter> children = getChildren();
        // Every page is notified, including those not showing.
        for (AbstractFileManagerPresenter menuItem : children) {
            menuItem.notifyViewChanged();
        }
    }

    public void applyTabSetting(int n2) {
        // The value is persisted per page kind (the current page's type, which differs from the
        // list position when there is no SD card), and unknown kinds are not persisted. It is
        // always applied to the current page.
        switch (getCurrentPage().mType) {
            case 0:
                PreferenceStore.getInstance().setDiskFileSortType(mContext, n2);
                break;
            case 1:
                PreferenceStore.getInstance().setGallerySortType(mContext, n2);
                break;
            case 2:
                PreferenceStore.getInstance().setPhoneFileSortType(mContext, n2);
                break;
            case 3:
                PreferenceStore.getInstance().setSdcardFileSortType(mContext, n2);
                break;
            case 4:
                PreferenceStore.getInstance().setOtherAppSortType(mContext, n2);
                break;
            default:
                break;
        }
        getCurrentPage().setSortMode(n2);
    }

    public void onPageSelected(int index) {
        // index is a list position in tabs, and it goes straight to switchTab.
        switchTab(index);
    }

    public void handleIntent(android.content.Intent data) {
        getCurrentPage().handlePreviewResult(data);
    }

    void onRefreshRequest() {
        host.refreshAll();
    }

    void onTabOpened(int category) {
        pager.startLoad(category);
    }

    void onTabClosed(int category) {
        pager.restartLoad(category);
    }

    void showFileDialog(int action) {
        host.showFileSelect(action, getCurrentPage().getSelectedPaths(), getCurrentPage());
    }

    private void showShareDialog() {
        host.showFileSelect(3, getCurrentPage().getSelectedPaths(), getCurrentPage());
    }

    /**
     * 分享文件
     * selected 为 null 时分享当前页面中选中的文件
     */
    @SuppressLint("StaticFieldLeak")
    public void prepareShare(final List<? extends U9AbstractFile> selected) {
        // The progress dialog shown here is closed in onSizeComputed on the main thread once the
        // size is known.
        host.showProgressResId(R.string.msg_share_file_loading);
        if (selected == null) {
            // The current page's selection must be non-empty, since only its first entry is sent
            // to the task.
            final List<U9AbstractFile> selectedFiles = getCurrentPage().getSelectedFiles();
            // 计算第一个文件的大小
            AsyncTask<U9AbstractFile, Void, Long> task = new AsyncTask<U9AbstractFile, Void, Long>() {

                @Override
                protected Long doInBackground(U9AbstractFile... params) {
                    return computeSize(params);
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    onSizeComputed(aLong);
                }

                // Only the first file is measured, and its size is stored on that file. E.g. a
                // 0-byte first file followed by larger ones still shows the empty toast and shares
                // nothing.
                protected Long computeSize(U9AbstractFile... params) {
                    U9AbstractFile file = params[0];
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    file.setSize(size);
                    return size;
                }

                protected void onSizeComputed(Long size) {
                    // The dialog closes before either outcome.
                    host.dismissDialogs();
                    // 文件为空...
                    if (size == 0) {
                        ToastHelper.getInstance().showMessage(R.string.msg_share_file_empty_tips);
                    } else {
                        host.showFiles(selectedFiles);
                    }
                }
            };
            // Runs on the app's shared executor, while the branch for a passed list uses
            // AsyncTask's default execute.
            task.executeOnExecutor(AppConfig.getInstance().getExecutor(), selectedFiles.get(0));
        } else {
            // 计算第一个文件的大小
            AsyncTask<U9AbstractFile, Void, Long> task = new AsyncTask<U9AbstractFile, Void, Long>() {

                @Override
                protected Long doInBackground(U9AbstractFile... params) {
                    return computeSize(params);
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    onSizeComputed(aLong);
                }

                protected Long computeSize(U9AbstractFile... params) {
                    U9AbstractFile file = params[0];
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    file.setSize(size);
                    return size;
                }

                // 在UI线程执行
                protected void onSizeComputed(Long size) {
                    // 关闭加载对话框
                    host.dismissDialogs();
                    // 文件为空...
                    if (size == 0) {
                        ToastHelper.getInstance().showMessage(R.string.msg_share_file_empty_tips);
                    } else {
                        host.showFiles(selected);
                    }
                }
            };
            // The first element is the one measured, so selected must be non-empty.
            task.execute(selected.get(0));
        }
    }

    void openFavorite(U9Favorite data) {
        String currentPath = data.getItemPath();
        String rootDir = getShareDirectory();
        String sdcardRoot = getSdcardPath();
        // The share directory is tested first, so one inside primary external storage still routes
        // to the disk page. The crumbs are set even when no fileListener is present to select the
        // tab, and paths matching no branch are ignored.
        if (currentPath.startsWith(rootDir)) {
            diskPage.setPathCrumbs(currentPath);
            if (fileListener != null) {
                fileListener.selectTab(0);
            }
        }
        else if (currentPath.startsWith(sdcardRoot)) {
            phonePage.setPathCrumbs(currentPath);
            if (fileListener != null) {
                fileListener.selectTab(2);
            }
        }
        else if (hasSecondStorage() && currentPath.equals(getSecondStoragePath())) {
            sdcardPage.setPathCrumbs(currentPath);
            if (fileListener != null) {
                fileListener.selectTab(3);
            }
        }
    }

    public boolean canPasteCurrentFiles() {
        return getCurrentPage().isSelectionActive();
    }

    // 关闭加载对话框
    void hideLoading() {
        // host is checked for null here, though other methods use it without a check.
        if (host != null) host.dismissDialogs();
    }

    private void showBottomMenu(View vs1) {
        PopupHelper.showMoreActionMenu(mContext, vs1, this);
    }

    // 重置全选按钮状态
    private void resetSelectionCounter() {
        // Called only from exitSelectMode; it hides the sort control and zeroes selectedCount but
        // leaves selectedItemCount.
        sortVisible.set(false);
        selectedCount.set(0);
    }

    public DeviceConnectionController getHost() {
        return host;
    }

    public void setSearchInput(EditText input) {
        this.searchInput = input;
    }

    public boolean hasController() {
        return controller != null;
    }

    /**
     * Makes a fresh view model on each call, replacing any earlier one, then shows the list
     * fragment with it; hasController reports whether one has been made.
     */
    public void openController() {
        UarLogger.logDiskSearch(mContext);
        FileManagerViewModel viewModel = new FileManagerViewModel(this);
        setController(viewModel);
        FileListFragment2.show(viewModel);
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void release() {}
}
