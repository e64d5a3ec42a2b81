package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.widget.ImageView;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;

/**
 * One checkable device row of the forward and share-to-device lists. Selecting or deselecting the
 * row reports it to the listener, which keeps the list of chosen devices.
 */
public class DeviceItemViewModel2 extends BaseObservable {
    public final ObservableField<String> name = new ObservableField<>("");
    public final ObservableField<String> detail = new ObservableField<>("");
    public final ObservableBoolean selected = new ObservableBoolean(false);

    private final DeviceItemListener listener;
    private DeviceInfo device;

    public interface DeviceItemListener {
        void onSelected(DeviceItemViewModel2 item);

        void onDeselected(DeviceItemViewModel2 item);
    }

    public DeviceItemViewModel2(DeviceItemListener listener) {
        this.listener = listener;
    }

    /**
     * The device name is the row's title; the owner's user name, when known, is its detail.
     */
    public void bindDevice(DeviceInfo device) {
        this.device = device;
        name.set(device.deviceName == null ? "" : device.deviceName);
        detail.set(device.userName == null ? "" : device.userName);
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void toggleSelected() {
        boolean nowSelected = !selected.get();
        selected.set(nowSelected);
        if (listener == null) {
            return;
        }
        if (nowSelected) {
            listener.onSelected(this);
        } else {
            listener.onDeselected(this);
        }
    }

    /**
     * Shows the owner's avatar (cached, or fetched from the server); a device without a user
     * gets the default avatar.
     */
    public static void loadAvatar(ImageView imageView, DeviceItemViewModel2 item) {
        if (imageView == null) {
            return;
        }
        long userId = item == null || item.device == null ? 0 : item.device.userId;
        AvatarLoader.getInstance().loadAvatar(imageView, userId, true, 1);
    }
}
