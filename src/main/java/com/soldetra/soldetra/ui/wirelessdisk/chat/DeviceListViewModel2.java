package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;
import android.widget.ImageView;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent conversations of the share & migrate page: one row per stored device, newest session
 * first, with the last message as its status and a count of unread messages.
 */
public class DeviceListViewModel2 extends BaseObservable {
    /** Data-binding id of the item list (ShareMainBinding listens to it). */
    private static final int PROPERTY_ITEMS = 9;

    private final Context context;
    private final DeviceConnectionController host;
    /** Replaced, never changed in place: the list adapter keeps the list it was given. */
    private List<DeviceViewModel> items = new ArrayList<>();
    /** Unread message counts by device (see key()). */
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private boolean destroyed;

    public DeviceListViewModel2(Context context, DeviceConnectionController host) {
        this.context = context;
        this.host = host;
    }

    public List<DeviceViewModel> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    public void onCreate() {
        destroyed = false;
        reload();
    }

    public void onPause() {
        for (DeviceViewModel item : items) {
            item.clear();
        }
    }

    public void onDestroy() {
        destroyed = true;
        items = new ArrayList<>();
    }

    private static String key(DeviceInfo device) {
        return device.deviceId + "/" + device.userId;
    }

    /**
     * Rebuilds the rows from the stored conversations (the last message is the row's status).
     */
    public void reload() {
        if (destroyed) {
            return;
        }
        List<DeviceViewModel> rows = new ArrayList<>();
        for (DeviceEntity entity : DbManager.getInstance().getColloquies()) {
            DeviceInfo device = entity.toDeviceInfo();
            Integer unread = unreadCounts.get(key(device));
            rows.add(new DeviceViewModel(this, device, entity.getExtra(), unread == null ? 0 : unread,
                    entity.getSessionTime()));
        }
        items = rows;
        notifyPropertyChanged(PROPERTY_ITEMS);
    }

    /**
     * A message from a device: it counts as unread when the user is to be notified, and the rows
     * are rebuilt so the device's row shows it (the caller has stored it as the last message).
     */
    public void onMessage(DeviceInfo device, String message, boolean notify) {
        if (notify) {
            Integer unread = unreadCounts.get(key(device));
            unreadCounts.put(key(device), unread == null ? 1 : unread + 1);
        }
        reload();
    }

    public void removeDevice(DeviceInfo device) {
        DeviceViewModel row = find(device);
        if (row != null) {
            List<DeviceViewModel> rows = new ArrayList<>(items);
            rows.remove(row);
            items = rows;
            notifyPropertyChanged(PROPERTY_ITEMS);
        }
    }

    private DeviceViewModel find(DeviceInfo device) {
        for (DeviceViewModel item : items) {
            if (item.getDevice().isSameDevice(device)) {
                return item;
            }
        }
        return null;
    }

    public void loadAvatar(ImageView imageView, long userId) {
        AvatarLoader.getInstance().loadAvatar(imageView, userId, true, 1);
    }

    /** A phone's row opens its chat; the unread count is read before the row resets it. */
    public void handleDeviceTap(DeviceInfo device, int unreadCount) {
        unreadCounts.remove(key(device));
        host.openDisk(device);
    }

    /** Computers and tablets without chat get the connected-device card. */
    public void openDevice(DeviceInfo device) {
        host.showSingleDisk(device);
    }
}
