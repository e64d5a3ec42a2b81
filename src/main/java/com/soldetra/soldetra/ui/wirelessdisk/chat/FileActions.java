package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.DeviceFileFragment;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.FileMessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends chosen files to one or more of the paired devices (the "share to devices" page). The
 * title option shows the connected devices, the hint option opens the connect-PC panel, the empty
 * option lists the devices again. Several files go as one merged message per device, one file as a
 * file message, as in the device chat.
 */
public class FileActions extends DeviceFileFragment.Presenter implements DeviceItemViewModel2.DeviceItemListener {
    /** Data-binding id of the online device list (FragmentShareToFriendsBinding listens to it). */
    private static final int PROPERTY_DEVICE_LIST = 88;

    public final ObservableField<String> shareButtonText = new ObservableField<>("");
    public final ObservableBoolean listVisible = new ObservableBoolean(false);
    public final ObservableBoolean optionsEnabled = new ObservableBoolean(true);
    public final ObservableBoolean shareEnabled = new ObservableBoolean(false);
    public final ObservableBoolean shareButtonVisible = new ObservableBoolean(false);

    private final DeviceConnectionController host;
    private final List<? extends U9AbstractFile> files;
    private final List<DeviceItemViewModel2> onlineDevices = new ArrayList<>();
    private final List<DeviceItemViewModel2> selectedDevices = new ArrayList<>();
    private ActionCallback callback;
    private DeviceFileFragment view;
    private Context context;

    public interface ActionCallback {
        void onActionDone();
    }

    public FileActions(DeviceConnectionController host, List<? extends U9AbstractFile> files) {
        this.host = host;
        this.files = files == null ? new ArrayList<U9AbstractFile>() : files;
        optionsEnabled.set(!this.files.isEmpty());
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void attachView(DeviceFileFragment view) {
        this.view = view;
        this.context = view.getContext();
        updateShareButton();
    }

    @Override
    public void onResume() {
        loadDevices();
    }

    @Override
    public void onDetach() {
        view = null;
    }

    public List<DeviceItemViewModel2> getOnlineDeviceList() {
        return new ArrayList<>(onlineDevices);
    }

    /**
     * Lists the paired phones that are connected now; the selection is kept for devices that stay.
     */
    private void loadDevices() {
        List<DeviceInfo> selected = new ArrayList<>();
        for (DeviceItemViewModel2 item : selectedDevices) {
            selected.add(item.getDevice());
        }
        onlineDevices.clear();
        selectedDevices.clear();
        for (DeviceInfo device : host.getStoredDevices()) {
            if (!device.connected) {
                continue;
            }
            DeviceItemViewModel2 item = new DeviceItemViewModel2(this);
            item.bindDevice(device);
            for (DeviceInfo old : selected) {
                if (old.isSameDevice(device)) {
                    item.selected.set(true);
                    selectedDevices.add(item);
                }
            }
            onlineDevices.add(item);
        }
        notifyPropertyChanged(PROPERTY_DEVICE_LIST);
        updateShareButton();
    }

    private void updateShareButton() {
        int count = selectedDevices.size();
        shareEnabled.set(count > 0 && !files.isEmpty());
        if (context != null) {
            shareButtonText.set(context.getString(R.string.btn_share_to_devices_count, count));
        }
    }

    @Override
    public void onSelected(DeviceItemViewModel2 item) {
        if (!selectedDevices.contains(item)) {
            selectedDevices.add(item);
        }
        updateShareButton();
    }

    @Override
    public void onDeselected(DeviceItemViewModel2 item) {
        selectedDevices.remove(item);
        updateShareButton();
    }

    public void onBackClick() {
        if (view != null) {
            view.onClickBack();
        }
    }

    /** Shows the connected devices to pick from. */
    public void onTitleTextClick() {
        boolean show = !listVisible.get();
        listVisible.set(show);
        shareButtonVisible.set(show);
        if (show) {
            loadDevices();
        }
    }

    /** Opens the connect-PC panel, so a computer can be added as a target. */
    public void onHintTextClick() {
        host.showActionPanel();
    }

    /** With no device connected: lists the devices again (a device may have connected since). */
    public void onEmptyTextClick() {
        loadDevices();
    }

    /**
     * Sends the files to every selected device on the executor, then closes the page and reports
     * to the caller.
     */
    public void onShareClick() {
        if (selectedDevices.isEmpty() || files.isEmpty()) {
            return;
        }
        final List<DeviceInfo> targets = new ArrayList<>();
        for (DeviceItemViewModel2 item : selectedDevices) {
            targets.add(item.getDevice());
        }
        final String mergedTitle = context == null ? null
                : context.getString(R.string.msg_file_merge_desc, FileMessageHelper.getBaseName(files.get(0)));
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DeviceInfo device : targets) {
                    sendTo(device, mergedTitle);
                }
            }
        });
        ToastHelper.getInstance().showMessage(R.string.msg_send_file_forwarding);
        if (callback != null) {
            callback.onActionDone();
        }
        onBackClick();
    }

    @SuppressWarnings("unchecked")
    private void sendTo(DeviceInfo device, String mergedTitle) {
        List<FileTransferItem> messages = new ArrayList<>();
        String deviceId = device.deviceId.toString();
        if (files.size() > 1) {
            messages.add(FileTransferItem.fromFiles(mergedTitle, (List<U9AbstractFile>) files, deviceId, device.userId));
        } else {
            U9AbstractFile file = files.get(0);
            // Empty files are not sent, as in the device chat.
            if (file instanceof U9File && file.getSize() > 0) {
                DbManager.getInstance().saveRecentFile(file, 3);
                messages.add(FileTransferItem.fromLocalFile((U9File) file, deviceId, device.userId));
            }
        }
        for (FileTransferItem message : messages) {
            FileMessageHelper.fillPayload(message);
            message.setModifiedTime(System.currentTimeMillis());
            message.setState(2);
            DbManager.getInstance().saveRecentFile(message, false);
            if (device.connected) {
                message.setState(0);
                host.getShareModel().onTaskUpdate(message, device, false);
            }
        }
    }
}
