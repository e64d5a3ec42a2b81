/*
 * Builds the list of devices a file can be forwarded to and sends the chosen transfer to them. On
 * attach, stored devices are filtered on a background executor and the remaining rows are appended
 * to items on the main thread. Each row reports selection changes through onSelected and
 * onDeselected, which keep selectedItems and hasSelection in step. sendFiles stamps a copy of the
 * transfer task, records one entry per target in the database and hands the copy with the device
 * list to the FileTransferConnection. setTransferTask and setOfflineAllowed must be called before
 * onAttach, because filtering reads both.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileTransferConnection;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileFragmentBase;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.FileMessageHelper;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceListViewModel extends FileFragmentBase implements DeviceItemViewModel2.DeviceItemListener {
    public final ObservableArrayList<DeviceItemViewModel2> items;
    private List<DeviceItemViewModel2> selectedItems = new ArrayList<>();
    public ObservableBoolean hasSelection = new ObservableBoolean();

    private FileTransferItem transferTask;
    private boolean offlineAllowed;

    private final DeviceChatViewModel page;
    private final FileTransferConnection transferManager;

    public DeviceListViewModel(DeviceChatViewModel page) {
        this.page = page;
        items = new ObservableArrayList<>();
        transferManager = page.getHost().getShareModel();
    }

    public void setOfflineAllowed(boolean offlineAllowed) {
        this.offlineAllowed = offlineAllowed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadDevices();
            }
        });
    }

    /**
     * The page's own device is skipped, as is any device that already has a stored message for
     * this transfer's target. For example, when offlineAllowed is false, a connected device that
     * reports offline is dropped, and the same device is listed once offlineAllowed is true.
     */
    private void loadDevices() {
        List<DeviceInfo> devices = page.getHost().getStoredDevices();
        final List<DeviceItemViewModel2> viewModels = new ArrayList<>();
        DeviceInfo host = page.getDevice();
        for (DeviceInfo device : devices) {
            if (device.equals(host)) {
                continue;
            }
            if (isRecorded(device)) {
                continue;
            }
            // Only connected devices are listed. Devices reporting offline are listed only when
            // offline sending is allowed.
            if (device.connected && (offlineAllowed || !device.isOffline())) {
                DeviceItemViewModel2 model = new DeviceItemViewModel2(this);
                model.bindDevice(device);
                viewModels.add(model);
            }
        }
        // Items are bound to views, so they are added on the main looper rather than on the
        // executor thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items.addAll(viewModels);
            }
        });
    }

    /**
     * A device counts as recorded when the database holds a message keyed by the transfer's target
     * device, this device's id and its user id.
     */
    private boolean isRecorded(DeviceInfo item) {
        return DbManager.getInstance().queryMessage(
                transferTask.getTargetDevice().toString(),
                item.deviceId.toString(),
                item.userId) != null;
    }

    public void setTransferTask(FileTransferItem task) {
        transferTask = task;
    }

    /**
     * The chooser is closed at once, and the selected devices are gathered on the executor. An
     * empty selection does nothing.
     */
    public void sendFiles() {
        ChooserSingleton.getInstance().close();
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
                for (DeviceItemViewModel2 device : selectedItems) {
                    deviceInfos.add(device.getDevice());
                }
                if (!deviceInfos.isEmpty()) {
                    // A shared task is always sent with its note. Otherwise the note is sent only
                    // if its file is still on disk. A missing file is forwarded without the note
                    // only when offline sending is allowed, and if neither holds the user is told
                    // the file was deleted.
                    if (transferTask.isShared()) {
                        forwardFiles(deviceInfos, true);
                    } else {
                        String notePath = transferTask.getNote();
                        if (new File(notePath).exists()) {
                            forwardFiles(deviceInfos, true);
                        } else if (offlineAllowed) {
                            forwardFiles(deviceInfos, false);
                        } else {
                            // 提示文件已被删除
                            ToastHelper.getInstance().showMessage(R.string.msg_send_file_state_me_deleted);
                        }
                    }
                }
            }
        });
    }

    private void forwardFiles(ArrayList<DeviceInfo> deviceInfos, boolean sendNote) {
        // Stamping is applied to the result of FileTransferItem.copy, not to transferTask itself.
        // If either the thumbnail or the save path is empty, FileMessageHelper fills the payload
        // first.
        FileTransferItem task = FileTransferItem.copy(transferTask);
        if (TextUtils.isEmpty(task.getThumbnailPath())
                || TextUtils.isEmpty(task.getSavePath())) {
            FileMessageHelper.fillPayload(task);
        }
        recordTransfers(deviceInfos, task, sendNote);

        transferManager.updateDeviceList(task, deviceInfos, sendNote);
        ToastHelper.getInstance().showMessageDuration(DisplayUtils.getString(R.string.msg_send_file_forwarding), Toast.LENGTH_LONG);
    }

    private void recordTransfers(ArrayList<DeviceInfo> deviceInfos, FileTransferItem task, boolean sendNote) {
        // One task object is re-stamped for each device before each save: state 2, that device's
        // id, its user id as the timestamp, and sendNote as the resumable flag.
        for (DeviceInfo device : deviceInfos) {
            task.setState(2);
            task.setDeviceId(device.deviceId.toString());
            task.setTimestamp(device.userId);
            task.setResumable(sendNote);
            DbManager.getInstance().saveRecentFile(task, sendNote);
        }
    }

    @Override
    public void onSelected(DeviceItemViewModel2 item) {
        // selectedItems is a list, so selecting the same row twice holds it twice. hasSelection
        // stays true while at least one entry remains.
        selectedItems.add(item);
        int count = selectedItems.size();
        hasSelection.set(count >= 1);
    }

    @Override
    public void onDeselected(DeviceItemViewModel2 item) {
        selectedItems.remove(item);
        int count = selectedItems.size();
        hasSelection.set(count >= 1);
    }
}
