/*
 * Drives the preview of one transferred file or folder from a chat message, exposing title, size,
 * progress and an action label to data binding. init registers a listener with the matching
 * transfer view model, so progress, path selection, failure and cancel raise property changes;
 * release removes it and restores the non-fullscreen window. The main action depends on the item's
 * from value and state: download, check the file, browse into a folder, or open it with another
 * app. Folder browsing keeps a pathStack. Its first level comes from the item's own entry list and
 * deeper levels from FileShareTasks listings, and navigateBack unwinds it before closing the
 * preview.
 */
package com.soldetra.soldetra.ui.preview.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.widget.DialogManager;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.TransferListener;
import com.soldetra.soldetra.utils.CollectionFactory;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.TapThrottle;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data binding refreshes through notifyPropertyChanged with numeric property ids.
 */
public class PreviewViewModel extends BaseObservable {

    /**
     * Starts true and is set back to true whenever pathStack empties.
     */
    public final ObservableBoolean isRoot = new ObservableBoolean(false);
    public final ObservableBoolean isInFolder = new ObservableBoolean(false);
    public final ObservableBoolean isEmptyFolder = new ObservableBoolean(false);
    public final ObservableBoolean canOpenFile = new ObservableBoolean(false);
    private Context mContext;
    private FileTransferItem entity;
    /**
     * Files of the folder being shown. A loader replaces it only when its listing is non-empty, so
     * an empty folder keeps the previous list.
     */
    private List<U9File> fileList = new ArrayList<>();
    /**
     * Bindable rows built from fileList. buildItems replaces the whole list, and navigateBack
     * clears it when leaving the base folder.
     */
    private List<FileItem> items = new ArrayList<>();
    /**
     * Stays true; passed to the loaders, and to FileShareTasks.listFiles2 for deeper folders.
     */
    private boolean showHidden = true;
    /**
     * Folder paths entered, base first. Size 1 is the transfer's own folder (the note path), size
     * 2 the first level below, and larger sizes deeper folders.
     */
    private List<String> pathStack = new ArrayList<>();
    private ImageLoader iconLoader;
    private DeviceConnectionController host;
    private TransferListener loader;
    /**
     * Transfer view model matching this item, or null when the disk controller finds none;
     * callbacks arrive only while it is set.
     */
    private FileMessageViewModel fileLoader;

    public PreviewViewModel(DeviceConnectionController host, FileTransferItem entity) {
        this.host = host;
        this.entity = entity;
        isRoot.set(true);
    }

    /**
     * Must run before anything that uses mContext, such as the progress texts or opening a file
     * from the folder list.
     */
    public void init(Activity activity) {
        mContext = activity;
        final FileTransferItem info = entity;
        canOpenFile.set(isOpenable(info));
        // With no matching transfer model, no listener is registered and the view refreshes only
        // through direct calls such as download.
        fileLoader = host.getDiskController().findItemByMessage(info);
        if (fileLoader != null) {
            loader = new TransferListener() {
                @Override
                public void onProgress(long progress, long total) {
                    notifyPropertyChanged(20);
                    notifyPropertyChanged(76);
                }

                @Override
                public boolean acceptPath(String filePath) {
                    return false;
                }

                @Override
                public void onPathSelected(String path) {
                    notifyPropertyChanged(21);
                    notifyPropertyChanged(5);
                    notifyPropertyChanged(101);
                    // Only path selection rechecks openability, because canOpenFile depends on the
                    // state, which the other callbacks do not reach.
                    refreshOpenable(info);
                }

                @Override
                public void onFailed(int error) {
                    notifyPropertyChanged(21);
                    notifyPropertyChanged(5);
                }

                @Override
                public void onCancel() {
                    notifyPropertyChanged(21);
                    notifyPropertyChanged(5);
                }
            };
            fileLoader.setListener(loader);
        }
    }

    /**
     * Removing the listener stops transfer callbacks from reaching this instance after the screen
     * closes.
     */
    public void release(Activity activity) {
        if (fileLoader != null) {
            fileLoader.setListener(null);
        }
        loader = null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void onClickBack() {
        navigateBack();
    }

    public void goBack() {
        navigateBack();
    }

    /**
     * Unwinds one level: first an empty-folder placeholder, then folder levels chosen by pathStack
     * size; only outside a folder does it close the preview. For example, [base, sub, subsub]
     * becomes [base, sub] and relists sub from disk, [base, sub] becomes [base] and is rebuilt
     * from the entry list, and [base] clears everything.
     */
    private void navigateBack() {
        // An empty listing pushed a path without replacing fileList or items, so popping that path
        // returns to the previous view.
        if (isEmptyFolder.get()) {
            isEmptyFolder.set(false);
            int pos = pathStack.size();
            pathStack.remove(pos - 1);
        } else if (isInFolder.get()) { // go back in sub folder
            if (pathStack.size() == 1) {
                isRoot.set(true);
                isInFolder.set(false);
                pathStack.clear();
                items.clear();
            } else if (pathStack.size() == 2) { // root shared folder
                int pos = pathStack.size();
                pathStack.remove(pos - 1);
                loadFolder(showHidden);
            } else { // inner folder
                int pos = pathStack.size();
                pathStack.remove(pos - 1);
                loadSharedFiles(showHidden);
            }
        } else {
            host.closePreview();
        }
        // Also covers the empty-folder branch: popping the only path returns to the root view.
        if (pathStack == null || pathStack.isEmpty()) {
            isInFolder.set(false);
            isRoot.set(true);
        }
        // Recomputed because isInFolder may have changed, and isOpenable requires it to be false.
        canOpenFile.set(isOpenable(entity));
    }

    public List<FileItem> getItems() {
        return items;
    }

    public String getTitle() {
        return entity.getTitle();
    }

    public boolean isDownloaded() {
        return entity.getState() == 7;
    }

    /**
     * File types 100 and 102 report getTotalBytes; all others report getSize.
     */
    public String getSizeText() {
        long size = 0;
        int type = entity.getFileType();
        if (type == 100 || type == 102) {
            size = entity.getTotalBytes();
        } else {
            size = entity.getSize();
        }
        return FileUtils2.formatSize(size);
    }

    /**
     * Maps action codes 1 to 4 to button labels; any other code falls back to the open-file label.
     */
    @StringRes
    public int getActionTextRes() {
        switch (getActionType()) {
            case 1: return R.string.btn_message_preview_download;
            case 2: return R.string.btn_message_preview_open_file;
            case 3: return R.string.btn_message_preview_open_folder;
            case 4: return R.string.btn_message_preview_open_other;
            default: return R.string.btn_message_preview_open_file;
        }
    }

    /**
     * Code 1 downloads (directly in Wi-Fi mode, otherwise after a confirm dialog), 2 only checks
     * that the file is available, 3 browses into the folder, and 4 opens the file at the note path
     * in another app.
     */
    public void onClickAction(Context context) {
        if (entity == null) {
            return;
        }
        switch (getActionType()) {
            case 1:
                onClickOpen();
                break;
            case 2:
                onClickShowFile();
                break;
            case 3:
                onClickOpenFolder();
                break;
            case 4:
                openFile(context, new U9File(entity.getNote()));
                break;
        }
    }

    /**
     * Folders count as available without a disk check. Anything else needs a non-empty note path
     * that exists on disk. For a missing file with from 2 and state 8, the status is reported as
     * 12 if the transfer is resumable and 6 otherwise, to both the transfer model and the
     * database, and a toast follows in every missing case.
     */
    private boolean isFileAvailable(FileTransferItem entity) {
        boolean exist;
        exist = entity.isFolder();
        if (exist) {
            return true;
        }
        // exist first records whether the note is non-empty, and only then is replaced by the
        // existence check, so new File never receives an empty path.
        if ((exist = !TextUtils.isEmpty(entity.getNote())))
            exist = new File(entity.getNote()).exists();
        if (!exist) {
            if (entity.getFrom() == 2 && entity.getState() == 8) {
                if (entity.isResumable()) {
                    if (fileLoader != null) {
                        fileLoader.onFailed(12);
                    }
                    DbManager.getInstance().updateMessageStatus(entity, 12);
                } else {
                    if (fileLoader != null) {
                        fileLoader.onFailed(6);
                    }
                    DbManager.getInstance().updateMessageStatusAndClearFlag(entity, 6);
                }
            }
            ToastHelper.getInstance().showMessage(R.string.toast_file_not_exit);
            return false;
        }
        return true;
    }

    private void onClickOpen() {
        if (host.isWifiMode()) {
            download();
        } else {
            showMoreDialog();
        }
    }

    /**
     * With from 2, states 6, 9 and 10 give download (1), states 8 and 12 defer to the file type,
     * and any other state falls through to 2. from 1 always defers to the file type, and any other
     * from value gives 2.
     */
    private int getActionType() {
        if (entity.getFrom() == 2) {
            if (entity.getState() == 6 ||
                        entity.getState() == 9 ||
                        entity.getState() == 10) {
                return 1;
            } else if (entity.getState() == 12) {
                return getActionTypeFor(entity);
            } else if (entity.getState() == 8) {
                return getActionTypeFor(entity);
            }
        }
        if (entity.getFrom() == 1) {
            return getActionTypeFor(entity);
        }
        return 2;
    }

    /**
     * Types 100 and 102 give the browse action 3, matching getSizeText, which uses total bytes for
     * them; every other type yields 4.
     */
    private int getActionTypeFor(FileTransferItem entity) {
        if (entity.getFileType() == 100 || entity.getFileType() == 102) {
            return 3;
        }
        if (entity.getFileType() == 400) {
            return 4;
        }
        return 4;
    }

    private void refreshOpenable(FileTransferItem info) {
        boolean isOpenable = isOpenable(info);
        canOpenFile.set(isOpenable);
        if (isOpenable) {
            notifyPropertyChanged(25);
        }
    }

    /**
     * True only outside folder browsing, for an item with from 2 in state 8.
     */
    private boolean isOpenable(FileTransferItem info) {
        return !isInFolder.get() &&
                info.getFrom() == 2 &&
                info.getState() == 8;
    }

    public boolean isOpenAction() {
        return getActionType() == 4;
    }

    public String getDownloadingText() {
        // Percentage of transferred over total bytes; for example, 512 of 2048 gives 25.0, which
        // is formatted into the string resource.
        float p = (entity.getTransferredBytes() / (float)entity.getTotalBytes()) * 100;
        return mContext.getString(R.string.msg_preview_file_downloading, p);
    }

    public float getProgress() {
        // Same ratio as a 0-to-1 fraction; for example, 512 of 2048 gives 0.25.
        return entity.getTransferredBytes() / (float)entity.getTotalBytes();
    }

    public String getDownloadedText() {
        return mContext.getString(R.string.msg_send_file_downloaded, "/Downloads");
    }

    public void onClickShowFile() {
        if (!isFileAvailable(entity)) {
            return;
        }
    }

    /**
     * Enters the transfer's own folder. The note path becomes the base of pathStack, and the first
     * level is built from the item's entry list rather than a disk listing.
     */
    public void onClickOpenFolder() {
        if (!isFileAvailable(entity)) {
            return;
        }
        isRoot.set(false);
        isInFolder.set(true);
        pathStack.add(entity.getNote());
        // isInFolder is now true, so this always sets canOpenFile to false.
        canOpenFile.set(isOpenable(entity));
        loadFolder(showHidden);
    }

    private void pushFolder(U9File file) {
        pathStack.add(file.getPath());
        loadSharedFiles(showHidden);
    }

    /**
     * Images open in the host's picture list with every non-empty image path of the current
     * folder, starting at the tapped one; other files open externally. In both cases the file is
     * saved as a recent file with 1.
     */
    private void openFileItem(U9File file) {
        if (file.isImage()) {
            List<String> photos = CollectionFactory.newArrayList();
            for (int pos = 0; pos < fileList.size(); pos++) {
                U9File ufile = fileList.get(pos);
                if (ufile.isImage() && !TextUtils.isEmpty(ufile.getPath())) {
                    photos.add(ufile.getPath());
                }
            }
            host.showSelectList(photos, file.getPath());
        } else {
            openFile(mContext, file);
        }
        DbManager.getInstance().saveRecentFile(file, 1);
    }

    public void openFile(Context context, U9File file) {
        // The availability check runs on the transfer item, not on the file argument, so for
        // folder items it passes at once.
        if (!isFileAvailable(entity)) {
            return;
        }
        Intent intent = FileUtils2.createOpenFileIntent(context, (U9AbstractFile) file);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
        }
    }

    /**
     * Called on the refreshList worker thread. It does nothing outside folder browsing, and
     * otherwise swaps in a new row list before notifying.
     */
    private void buildItems() {
        if (isInFolder.get()) {
            List<FileItem> items = new ArrayList<>();
            for (U9File file : fileList) {
                items.add(new FileItem(this, file));
            }
            this.items = items;
            notifyPropertyChanged(74);
        }
    }

    /**
     * Keeps only top-level entries. For a folder transfer, the entry's root becomes the file path;
     * for a single-file transfer, the entry path is joined to the note. An empty result only sets
     * isEmptyFolder.
     */
    private void loadFolder(boolean showHidden) {
        List<FileTransferItem.FileEntry> list = entity.getEntries();
        List<U9File> elist = new ArrayList<>();
        boolean isFolder = entity.isFolder();
        String filePath = entity.getNote();
        for (FileTransferItem.FileEntry fe : list) {
            if (isFolder) {
                String shortpath = fe.getRoot();
                if (fe.getType() == 101) {
                    if (isTopLevel(fe.getPath())) elist.add(new U9File(shortpath));
                    continue;
                }
                if (isTopLevel(fe.getPath())) {
                    elist.add(new U9File(shortpath));
                }
            } else {
                if (isTopLevel(fe.getPath())) {
                    String fpath = joinPath(filePath, fe.getPath());
                    elist.add(new U9File(fpath));
                }
            }
        }
        if (elist.isEmpty()) {
            isEmptyFolder.set(true);
        } else {
            fileList = elist;
            refreshList();
        }
    }

    /**
     * Adds a separator only when needed; with "/", "/data/x" joined with "a" or with "/a" both
     * give "/data/x/a".
     */
    private String joinPath(String filePath, String path) {
        return path.startsWith(File.separator) ? filePath + path : filePath + File.separator + path;
    }

    /**
     * "a.txt" (-1) and "/a.txt" (0) count as top level; "dir/a.txt" (3) does not.
     */
    private boolean isTopLevel(String path) {
        return path.lastIndexOf(File.separator) <= 0;
    }

    /**
     * Lists the path on top of pathStack, so a path must already have been pushed.
     */
    private void loadSharedFiles(boolean showHidden) {
        List<String> list = FileShareTasks.listFiles2(currentPath(), showHidden);
        List<U9File> elist = new ArrayList<>();
        for (String path : list) {
            elist.add(new U9File(path));
        }
        if (elist.isEmpty()) {
            isEmptyFolder.set(true);
        } else {
            fileList = elist;
            refreshList();
        }
    }

    /**
     * Shows a progress dialog, then sorts fileList in place with mode 0 and rebuilds the rows on a
     * new thread, which also dismisses the dialog.
     */
    private void refreshList() {
        host.showProgressResId(R.string.msg_disk_category_refreshing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils2.sortFiles(fileList, 0);
                buildItems();
                host.dismissDialogs();
            }
        }).start();
    }

    /**
     * Callers run only after a push; an empty stack would throw IndexOutOfBoundsException.
     */
    private String currentPath() {
        return pathStack.get(pathStack.size() - 1);
    }

    public void download() {
        host.getDiskController().downloadFile(entity);
        notifyPropertyChanged(21);
    }

    /**
     * The ImageLoader singleton is fetched on first use and cached. The icon size is a pixel
     * dimension resource.
     */
    private void loadIcon(ImageView imageView, U9File file) {
        int size = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.size_file_icon);
        if (iconLoader == null) {
            iconLoader = ImageLoader.getInstance();
        }
        iconLoader.display(imageView, file, size);
    }

    /**
     * Used outside Wi-Fi mode. Only confirm starts the download; cancel and dismiss do nothing.
     */
    private void showMoreDialog() {
        DialogManager.getInstance()
                .init(mContext)
                .setCallback(new DialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        download();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                })
                .showConfirmDialog();
    }

    /**
     * Taps that come too soon after a recent action are dropped. Unlike download, this sets state
     * 6 locally at once, so the item reads as state 6 before any transfer callback arrives.
     */
    public void onClickDownload() {
        if (TapThrottle.isRecentAction()) {
            return;// ignore fast double taps
        }
        host.getDiskController().downloadFile(entity);
        entity.setState(6);
        notifyPropertyChanged(21);
        notifyPropertyChanged(5);
    }


    /**
     * Row for one entry during folder browsing. A tap on a directory pushes a level; any other tap
     * opens the file through the parent.
     */
    public class FileItem extends BaseObservable {

        private PreviewViewModel parent;
        private U9File file;

        public FileItem(PreviewViewModel parent, U9File file) {
            this.parent = parent;
            this.file = file;
        }

        public void onItemClick() {
            if (file.isDirectory()) {
                parent.pushFolder(file);
            } else {
                parent.openFileItem(file);
            }
        }

        public String getFileName() {
            return file.getName();
        }

        public CharSequence getSizeLabel(Context context) {
            return FileUtils.getFileDetails(file);
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public void loadIcon(ImageView imageView) {
            parent.loadIcon(imageView, file);
        }
    }

    private void loadIconOf(ImageView imageView) {
        AvatarLoader.getInstance().loadFileIcon(imageView, entity);
    }

    /**
     * Loads the transfer item's own icon through AvatarLoader, while row icons go through
     * ImageLoader.
     */
    public static void bindIcon(ImageView imageView, PreviewViewModel model) {
        model.loadIconOf(imageView);
    }
}
