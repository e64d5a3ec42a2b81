package com.soldetra.soldetra.ui.wirelessdisk.filelist2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.FileDetailFragment;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Backs the detail view of one DiskFileItem: it copies the item's type, name and path into
 * observable fields and offers actions on that single file. Deletion and list refresh are
 * forwarded to the parent item, which passes them to its SelectionManager. Previews and the action
 * dialog go through the DeviceConnectionController, and the info fragment goes through
 * ChooserSingleton. Closing notifies the listener at most once.
 */
public class FileDetail extends BaseObservable {
    public ObservableInt fileType = new ObservableInt();
    public ObservableField<String> filePath = new ObservableField<>("");
    public ObservableField<String> fileName = new ObservableField<>("");

    public ObservableBoolean checked = new ObservableBoolean(false);
    public ObservableBoolean canOpen = new ObservableBoolean(false);

    private DeviceConnectionController operator;
    private final U9File file;
    private final DiskFileItem parentItem;
    private DetailListener listener;

    public FileDetail(DiskFileItem item, DeviceConnectionController operator) {
        this.fileType.set(item.fileType.get());
        // The item must have a non-empty path; otherwise getFile returns null and the next line
        // throws.
        file = item.getFile();
        String path = file.getPath();
        // Only images are marked as openable.
        canOpen.set(file.isImage());
        filePath.set(path);
        fileName.set(item.fileName.get());
        this.operator = operator;
        this.parentItem = item;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    public void toggleChecked() {
        checked.set(!checked.get());
    }

    public void requestDelete() {
        parentItem.requestDelete();
    }

    public void showDetail() {
        ChooserSingleton.getInstance().showFragment(FileDetailFragment.newInstance(file));
    }

    public void dismiss() {
        // Clearing the listener after the call makes any later dismiss do nothing, so
        // onDetailClosed fires at most once for each setListener.
        if (this.listener != null) {
            listener.onDetailClosed();
            listener = null;
        }
    }

    public void showFileActions(FileActions.ActionCallback callback) {
        ArrayList files = new ArrayList<>();
        files.add(file);
        // Shows the controller's file dialog for a one-file list, with the caller's callback.
        this.operator.showFileDialog(files, callback);
    }

    /**
     * The inline preview opens the file in the app's full-screen viewer.
     */
    public void onPreviewClick() {
        operator.showSelectList(Collections.singletonList(file.getPath()), file.getPath());
    }

    /**
     * Opens the file with the app the system picks for its type.
     */
    public void onOpenFileClick() {
        Context context = MyApplication.getAppContext();
        Intent intent = FileUtils2.createOpenFileIntent(context, file);
        // The context is the application context, not an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
        }
    }

    public U9File getFile() {
        return file;
    }

    public void refreshList() {
        this.parentItem.refreshList();
    }

    public interface DetailListener {
        void onDetailClosed();
    }
}
