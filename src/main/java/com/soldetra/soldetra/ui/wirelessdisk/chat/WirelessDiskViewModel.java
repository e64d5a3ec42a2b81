package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.DeviceEntity;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.ShareMigrateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the device tab (share & migrate page): the strip of connected devices, the recent
 * conversations (DeviceListViewModel2), the pull-to-refresh state, device scanning, and the
 * migration status bar fed by TransferSessionManager.
 */
public class WirelessDiskViewModel extends BaseObservable implements TransferSessionManager.SessionListener {
    /** Data-binding id of the device strip (ShareMainHeaderBinding listens to it). */
    private static final int PROPERTY_ITEMS = 17;
    /** Data-binding id of isEnabled() (ShareMainBinding listens to it). */
    private static final int PROPERTY_ENABLED = 69;

    /** Visibility of the migration status bar. */
    public final ObservableInt panelVisibility = new ObservableInt(View.GONE);
    /** Migration state, shown as the status icon. */
    public final ObservableInt index = new ObservableInt(0);
    /** The list is refreshing. */
    public final ObservableBoolean busy = new ObservableBoolean(false);
    /** Pull to refresh is allowed (a network is there). */
    public final ObservableBoolean loading = new ObservableBoolean(true);
    /** Migration status text. */
    public final ObservableField<String> title = new ObservableField<>("");

    private final Context context;
    private final DeviceConnectionController host;
    private final DeviceListViewModel2 deviceViewModel;
    /** Replaced, never changed in place: the list adapter keeps the list it was given. */
    private List<DeviceItemModel> items = new ArrayList<>();
    private ShareMigrateFragment fragment;
    private boolean scanning;

    public WirelessDiskViewModel(Context context, DeviceConnectionController host) {
        this.context = context;
        this.host = host;
        this.deviceViewModel = new DeviceListViewModel2(context, host);
    }

    public void bindController(ShareMigrateFragment fragment) {
        this.fragment = fragment;
    }

    public DeviceListViewModel2 getDeviceViewModel() {
        return deviceViewModel;
    }

    public List<DeviceItemModel> getItems() {
        return items;
    }

    /** False while scanning for devices, which shows the stop-scanning button. */
    public boolean isEnabled() {
        return !scanning;
    }

    public void onCreate() {
        TransferSessionManager.getInstance().addListener(this);
        reloadAll();
    }

    public void onResume() {
        reloadAll();
    }

    public void onShown() {
        reloadAll();
    }

    /** Reloads the device strip from the host's devices and the conversations from the database. */
    public void reloadAll() {
        rebuildItems();
        deviceViewModel.reload();
    }

    private void rebuildItems() {
        List<DeviceItemModel> connected = new ArrayList<>();
        for (DeviceInfo device : host.getStoredDevices()) {
            if (device.connected) {
                connected.add(DeviceItemModel.create(this, device));
            }
        }
        items = connected;
        notifyPropertyChanged(PROPERTY_ITEMS);
    }

    public void onNetworkChanged() {
        loading.set(host.getWifiManager().isNetworkConnected());
        reloadAll();
    }

    /** The account's devices as synced from the server: stored as conversations and listed. */
    public void setDevices(List<DeviceInfo> devices) {
        if (devices != null) {
            for (DeviceInfo device : devices) {
                if (DbManager.getInstance().findColloquy(device.deviceId.toString(), device.userId) == null) {
                    DbManager.getInstance().saveColloquy(device, System.currentTimeMillis());
                }
            }
        }
        busy.set(false);
        reloadAll();
    }

    public void addDevice(DeviceInfo device) {
        reloadAll();
    }

    public void selectDevice(DeviceInfo device) {
        rebuildItems();
    }

    public void deselectDevice(DeviceInfo device) {
        rebuildItems();
    }

    public void deleteDevice(DeviceInfo device) {
        deviceViewModel.removeDevice(device);
        rebuildItems();
    }

    public void clearLoading() {
        busy.set(false);
    }

    /** The chat was closed: its last message is read again from the database. */
    public void refreshDrafts() {
        deviceViewModel.reload();
    }

    /**
     * A message to or from a device (type -1 = sent by this phone): it becomes the conversation's
     * last message; notify counts it as unread.
     */
    public void notifyMessage(boolean notify, DeviceInfo device, int type, String message) {
        DeviceEntity colloquy = DbManager.getInstance().findColloquy(device.deviceId.toString(), device.userId);
        if (colloquy == null) {
            DbManager.getInstance().saveColloquy(device, System.currentTimeMillis());
            colloquy = DbManager.getInstance().findColloquy(device.deviceId.toString(), device.userId);
        }
        if (colloquy != null) {
            DbManager.getInstance().updateColloquyDetails(device.deviceId.toString(), device.userId,
                    System.currentTimeMillis(), colloquy.getMode(), message);
        }
        deviceViewModel.onMessage(device, message, notify);
    }

    /** A phone in the strip was tapped (computers only get a toast in DeviceItemModel). */
    public void onDeviceClick(DeviceInfo device) {
        host.openDisk(device);
    }

    /** The guest's "no device" link: shows how to connect a device. */
    public void dismissDialog() {
        host.openConnectGuide();
    }

    public void startScanning() {
        scanning = true;
        host.enableDeviceScan();
        notifyPropertyChanged(PROPERTY_ENABLED);
    }

    public void stopScanning() {
        scanning = false;
        host.disableDeviceScan();
        notifyPropertyChanged(PROPERTY_ENABLED);
    }

    /** Pull to refresh: asks the server for the account's devices; clearLoading ends it. */
    public void loadDevices() {
        busy.set(true);
        host.loadDeviceList();
        host.refreshAll();
        reloadAll();
    }

    @Override
    public void onStatus(TransferStatus status) {
        index.set(status.type);
        title.set(context.getString(R.string.label_migrate_status, status.deviceName == null ? "" : status.deviceName,
                status.currentCount, status.totalCount));
        panelVisibility.set(View.VISIBLE);
    }

    @Override
    public void onCancelled() {
        panelVisibility.set(View.GONE);
    }
}
