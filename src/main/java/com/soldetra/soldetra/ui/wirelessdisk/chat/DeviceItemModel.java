/*
 * Wraps one DeviceInfo as a bindable list row: its getters expose the name, the connection flag
 * and an icon chosen from the device type, and connect sends a tap either to a toast or to the
 * owning WirelessDiskViewModel's onDeviceClick.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.widget.ToastHelper;

public class DeviceItemModel extends BaseObservable {
    private WirelessDiskViewModel actions;
    private DeviceInfo device;

    public static DeviceItemModel create(WirelessDiskViewModel actions, DeviceInfo device) {
        return new DeviceItemModel(actions, device);
    }

    private DeviceItemModel(WirelessDiskViewModel actions, DeviceInfo device) {
        this.actions = actions;
        this.device = device;
    }

    public void connect(Context context) {
        // A computer is never passed on to the view model, and the user only sees a not-supported
        // message.
        if (DeviceInfo.isComputer(device)) {
            ToastHelper.getInstance().showMessage(R.string.msg_connected_device_not_support_computer);
        } else {
            actions.onDeviceClick(device);
        }
    }

    public int getIconRes() {
        // Types 0 and 1 share the desktop icon. Any value outside 0 to 4 falls back to the Android
        // icon, so a type of 7 shows the same icon as type 2.
        switch (device.deviceType) {
            case 0:
            case 1:
                return R.drawable.icon_device_desktop;
            case 2:
                return R.drawable.icon_device_android;
            case 3:
                return R.drawable.icon_device_iphone;
            case 4:
                return R.drawable.icon_device_ipad;
            default:
                return R.drawable.icon_device_android;
        }
    }

    public String getName() {
        return device.deviceName;
    }

    public boolean isConnected() {
        return device.connected;
    }
}
