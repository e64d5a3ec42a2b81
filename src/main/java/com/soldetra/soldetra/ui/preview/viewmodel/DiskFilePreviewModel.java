/*
 * Backs the preview screen for a single file on the wireless disk. Observable fields (title, tab,
 * toolbar, loading, empty) feed data binding, and the click handlers pass the current file to
 * copy, gallery save, details, folder labels, move or delete. Each action reads the host's file
 * manager for the current tab, share directory or current page, so setHost must run before reset
 * or any handler. Screens open and close through the ChooserSingleton fragment stack. After a
 * successful delete, the entry at currentIndex leaves both the adapter and the current page, and
 * an emptied adapter closes the preview.
 */
package com.soldetra.soldetra.ui.preview.viewmodel;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.text.TextUtils;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.preview.adapter.DataBindingPreviewAdapter;
import com.soldetra.soldetra.ui.widget.FileDetailFragment;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileFragmentBase;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.FileTransferHelper;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.SdCardFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * mContext, which the share menu and gallery save use, is inherited from FileFragmentBase.
 */
public class DiskFilePreviewModel extends FileFragmentBase implements FileListModel.SelectionModeListener {
    public ObservableBoolean selectedTab = new ObservableBoolean(false);
    public ObservableField<String> title = new ObservableField<>();
    /**
     * Must be set before saveToGallery, openFolder, onClickMove and onDeleteConfirmed, which read
     * it without a check. Only copyToDisk and onClickDetail test it for null.
     */
    public U9AbstractFile file;
    public DataBindingPreviewAdapter adapter;
    public ObservableBoolean loading = new ObservableBoolean();
    /**
     * Handed to LabelsFragment by openFolder. reset clears it to null.
     */
    public LabelsFragment.LabelChangeListener selectedFolder;
    public ObservableBoolean showToolbar = new ObservableBoolean(true);
    public ObservableBoolean showEmpty = new ObservableBoolean(false);
    private DeviceConnectionController host;
    /**
     * Adapter position of the previewed file, -1 until assigned. onDeleteConfirmed removes this
     * position, so it must match the adapter.
     */
    public int currentIndex = -1;

    public void setHost(DeviceConnectionController host) {
        this.host = host;
    }

    /**
     * Needs the host from setHost. selectedTab becomes true only when the file manager's current
     * tab is 1; any other value leaves it false.
     */
    public void reset() {
        selectedFolder = null;
        selectedTab.set(host.getFileManager().getCurrentTab() == 1);
    }

    @Override
    public void onClickBack() {
        ChooserSingleton.getInstance().popFragment();
    }

    public void onClickShare(View view) {
        // The popup gets the observable title along with the file and the file manager.
        PopupHelper.showFileActionMenu(mContext, view, file, host.getFileManager(), title);
    }

    /**
     * The transfer helper takes a list of paths, so the single path is wrapped in a one-element
     * list and copied into the share directory. The completion listener only shows a toast. A null
     * file does nothing and shows no message.
     */
    public void copyToDisk() {
        if (file != null) {
            ArrayList<String> source = new ArrayList<>();
            FileTransferHelper.OnCompleteListener listener = new FileTransferHelper.OnCompleteListener() {
                @Override
                public void onComplete() {
                    ToastHelper.getInstance().showMessage(R.string.msg_file_edit_save_to_disk_finished);
                }
            };
            source.add(file.getPath());
            FileTransferHelper.startTransfer(source, host.getFileManager().getShareDirectory(), ChooserSingleton.getInstance().getFragmentManager(), listener);
        }
    }

    public void saveToGallery() {
        String path = file.getPath();
        // TextUtils.isEmpty treats null as empty, so a missing path shows the same failure toast
        // as a failed save.
        if (!TextUtils.isEmpty(path)) {
            File src = new File(path);
            if (BitmapUtils.saveToGallery(mContext, src)) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_success);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
            }
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
        }
    }

    public void onClickDetail(android.view.View view) {
        if (file != null) {
            // A non-null file that is not a U9File opens nothing and shows no message. Only the
            // null case gets the selection-error toast.
            if (file instanceof U9File) {
                ChooserSingleton.getInstance().showFragment(FileDetailFragment.newInstance((U9File) file));
            }
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
        }
    }

    public void openFolder() {
        ChooserSingleton.getInstance().showFragment(LabelsFragment.newInstance(file.getPath(), selectedFolder));
    }

    /**
     * performFileOperation takes a list, so the one file is wrapped in it; action 1 is move.
     */
    public void onClickMove(android.view.View view) {
        ArrayList<U9AbstractFile> files = new ArrayList<>();
        files.add(file);
        host.getFileManager().performFileOperation(1, files);
    }

    /**
     * Leaving selection mode with the recycle bin enabled moves the file there, and count counts
     * only successful moves. Without SD card URI permission, this asks for it instead, with no
     * toast and no list change.
     */
    @Override
    public void onDeleteConfirmed(boolean isSelectionMode) {
        List<String> files = new ArrayList<>();
        files.add(file.getPath());
        int count = 0;
        // The recycle-bin route skips the SD card permission check; only direct deletion needs it.
        if (AppConfig.getInstance().isRecycleEnabled() && !isSelectionMode) {
            for (String path : files) {
                if (FileUtils.moveToRecycle(path)) {
                    count++;
                }
            }
        } else if (!SdCardFileHelper.checkUriPermission()) {
            host.requestSdCardPermission();
            return;
        } else {
            // deleteFiles returns how many of the given paths it removed.
            count = FileShareTasks.deleteFiles(files);
        }
        // The list always holds exactly one path, so a count of 1 is full success on either route.
        if (count == 1) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_succeed);
            // The adapter entry is removed before getCount is checked, so deleting the last item
            // closes the preview. For example, a count of 1 drops to 0 and onClickBack pops the
            // fragment.
            adapter.remove(currentIndex);
            host.getFileManager().getCurrentPage().removeDeleted(files);
            if (adapter.getCount() == 0) {
                onClickBack();
            }
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_failed);
        }
    }
}
