/*
 * Presents one DeviceInfo as a bindable list row for the DeviceListViewModel2 host. It turns the
 * device into a name, an icon, last-seen text, an unread badge and a status line, and it sends
 * taps back to the host. Status text and unread count are kept here, and each change is announced
 * through notifyPropertyChanged so bound views refresh. Peer devices and other devices differ in
 * their default status tip, in whether unread counts matter, and in what a tap does.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.utils.TimeFormatUtils;

public class DeviceViewModel extends BaseObservable {
    private DeviceListViewModel2 host;
    private DeviceInfo device;
    private String statusText;
    private boolean highlighted = false;
    public ObservableBoolean checkedState = new ObservableBoolean(false);
    public final ObservableBoolean visibleState = new ObservableBoolean(true);
    private int unreadCount;
    private final long lastSeenTime;

    public DeviceViewModel(DeviceListViewModel2 host,
                           DeviceInfo device, String statusText, int unreadCount,
                           long recentTimestamp) {
        this.host = host;
        this.device = device;
        this.lastSeenTime = recentTimestamp;

        setUnreadCount(unreadCount);
        // initStatus stores the text as given and leaves highlighted false, so the first status is
        // never coloured; only a later setStatusText call with non-null text turns highlighting
        // on.
        initStatus(statusText);
    }

    public void setStatusText(String statusText) {
        // A null status falls back to the device's extra text, shown plain; any other text is
        // shown highlighted by getStatusText.
        if (statusText == null) {
            highlighted = false;
            this.statusText = device.extra;
        } else {
            highlighted = true;
            this.statusText = statusText;
        }
        notifyPropertyChanged(50);
    }

    public SpannableString getStatusText() {
        // Reached when no text was ever set, or when the fallback device.extra was itself null;
        // the tip depends on whether the device is a peer.
        if (statusText == null) {
            String tips;
            if (isPeerDevice()) {
                tips = host.getContext().getString(R.string.text_colloquy_default_tips);
            } else {
                tips = host.getContext().getString(R.string.label_connected_device_computer_tip);
            }
            return new SpannableString(tips);
        } else {
            if (highlighted) {
                // the first four characters are shown in the warning colour
                SpannableString spanText = new SpannableString(statusText);
                int highColor = host.getContext().getResources().getColor(R.color.color_warning);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highColor);
                spanText.setSpan(colorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanText;
            }
            return new SpannableString(statusText);
        }
    }

    private void initStatus(String statusText) {
        this.statusText = statusText;
        notifyPropertyChanged(50);
    }

    public String getUnreadBadge() {
        // Caps the badge: 150 unread gives "99+", while 42 gives "42" and 0 gives "0".
        if (unreadCount > 99) {
            return String.valueOf(99) + "+";
        } else {
            return String.valueOf(unreadCount);
        }
    }

    private void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        notifyPropertyChanged(106);
    }

    public String getLastSeen() {
        return TimeFormatUtils.formatDayOrDate(lastSeenTime);
    }

    public String getUserName() {
        return device.userName;
    }

    public String getDeviceName() {
        return device.deviceName;
    }

    public int getDeviceIconRes() {
        // Types 0 and 1 share the desktop icon and 3 and 4 get their own; every other value, 2
        // included, falls back to the Android icon.
        switch (device.deviceType) {
            case 0:
            case 1:
                return R.drawable.icon_desktop;
            case 3:
                return R.drawable.icon_iphone;
            case 4:
                return R.drawable.icon_ipad;
            default:
                return R.drawable.icon_android;
        }
    }

    public boolean isPeerDevice() {
        return DeviceInfo.isPeerDevice(device);
    }

    public boolean hasUnread() {
        // Unread counts matter only for peers, so a non-peer with a count above zero still reports
        // false.
        return isPeerDevice() && unreadCount > 0;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void loadAvatar(ImageView imageView) {
        host.loadAvatar(imageView, device.userId);
    }

    public void clear() {
    }

    public void onActionClick() {
        if (DeviceInfo.isPeerDevice(device)) {
            // The host receives the unread count from before the tap; only after that is the count
            // reset to zero and the badge property refreshed.
            host.handleDeviceTap(device, unreadCount);
            setUnreadCount(0);
            notifyPropertyChanged(98);
        } else {
            host.openDevice(device);
        }
    }
}
