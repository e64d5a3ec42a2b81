/*
 * Backs a single connected-device panel by exposing the device's name, address and connection tip
 * to data binding, adding or removing the device from the transfer selection when toggled, and
 * supplying an avatar bitmap. Avatars are held only through weak references, so getAvatar rebuilds
 * them on demand from a cached file or a default resource, and requestAvatar downloads the user's
 * picture through ShareServerClient and notifies binding when it arrives. Avatar loading happens
 * only between onResume and onPause. setContext must be called before any avatar work, because
 * decoding uses mContext.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.comm.UDiskInfo;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.wirelessdisk.server.DeviceListWatcher;
import com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DeviceItemViewModel extends BaseObservable {
    private DeviceConnectionController host;
    private DeviceListWatcher deviceSelection;
    private ServerConnector session;
    private ShareServerClient fileFetcher;
    private DeviceInfo device;
    private UDiskInfo diskInfo;
    private Context mContext;
    public final ObservableInt tipResId = new ObservableInt();
    public final ObservableBoolean selected = new ObservableBoolean(false);
    /**
     * Starts true, so no avatar is loaded until onResume runs.
     */
    private boolean mPaused = true;
    private WeakReference<Bitmap> defaultAvatar;
    private WeakReference<Bitmap> cachedAvatar;
    private boolean avatarLoading = false;
    private boolean loaded;

    public boolean isDeviceConnected() {
        return isConnected();
    }

    public String getDeviceName() {
        return device == null ? "" : device.deviceName;
    }

    public String getDeviceFootnote() {
        return device == null ? "" : device.ip;
    }

    /**
     * A cleared or recycled weak entry triggers refreshAvatar, which may decode the cached file
     * synchronously. If that still yields nothing, the default avatar is returned instead.
     */
    public Bitmap getAvatar() {
        Bitmap result = cachedAvatar != null ? cachedAvatar.get() : null;
        if (result == null || result.isRecycled()) {
            cachedAvatar = null;
            refreshAvatar();
        }
        result = cachedAvatar != null ? cachedAvatar.get() : null;
        return result == null ? getDefaultAvatar() : result;
    }

    /**
     * setDevice runs last, so tipResId is set from the initial device.
     */
    public DeviceItemViewModel(DeviceConnectionController host, DeviceInfo device) {
        this.host = host;
        this.deviceSelection = this.host.getTransferController();
        this.session = this.host.getTransferQueue();
        this.fileFetcher = this.host.getServerManager();
        setDevice(device);
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
        // A null device counts as not connected and gets the computer tip.
        if (isConnected()) {
            tipResId.set(R.string.label_connected_device_share_tip);
        } else {
            tipResId.set(R.string.label_connected_device_computer_tip);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void onResume() {
        mPaused = false;
        // Clearing the flag lets a fresh download start on each resume, even if an earlier request
        // never called back.
        avatarLoading = false;
        refreshAvatar();
    }

    public void onPause() {
        mPaused = true;
    }

    public boolean belongsTo(TransferId uuid) {
        return device != null && device.deviceId.equals(uuid);
    }

    /**
     * The flag is flipped first, and its new value decides whether the device is added to or
     * removed from the watcher.
     */
    public void toggleSelected() {
        selected.set(!selected.get());
        if (selected.get()) {
            deviceSelection.addDevice(device);
        } else {
            deviceSelection.removeDevice(device);
        }
    }

    public void disconnect() {
        if (device != null) {
            host.forgetDevice(device);
        }
    }

    public void onDisconnected() {
        // After this, isConnected is false, name and footnote read as empty strings, and
        // refreshAvatar does nothing until setDevice supplies a device again.
        device = null;
        diskInfo = null;
        loaded = false;
    }

    public void dismiss() {
        host.hideSingleDisk();
    }

    public boolean isConnected() {
        return device != null && device.connected;
    }

    private Bitmap getDefaultAvatar() {
        Bitmap result = defaultAvatar != null ? defaultAvatar.get() : null;
        if (result == null || result.isRecycled()) {
            loadDefaultAvatar();
        }
        return defaultAvatar != null ? defaultAvatar.get() : null;
    }

    /**
     * The avatar is decoded at 64 dp converted to pixels and held weakly, so it may be decoded
     * again after garbage collection.
     */
    private void loadDefaultAvatar() {
        int requestSize = DisplayUtils.dpToPx(64);
        Bitmap avatar = BitmapUtils.decodeResource(mContext.getResources(), R.drawable.icon_me_action_default_avatar, requestSize, requestSize);
        defaultAvatar = new WeakReference<>(avatar);
    }

    private void refreshAvatar() {
        if (mPaused || device == null) {
            return;
        }
        // Only positive user ids have a picture. For these, the download is started while any file
        // already cached for that id is decoded at once. Otherwise the avatar is cleared so the
        // default gets bound.
        if (device.userId > 0) {
            requestAvatar(device.userId);
            decodeAvatar(BitmapCache.getAvatarFile(mContext, device.userId));
        } else {
            cachedAvatar = null;
            // data binding property id of the avatar
            notifyPropertyChanged(71);
        }
    }

    /**
     * A null file leaves cachedAvatar unchanged. A failed decode stores a reference to null, which
     * getAvatar treats as a miss.
     */
    private void decodeAvatar(File file) {
        if (file == null) {
            return;
        }
        int requestSize = DisplayUtils.dpToPx(64);
        Bitmap avatar = BitmapUtils.decodeFile(file.getPath(), requestSize, requestSize);
        if (avatar != null) {
            // The decoded bitmap is scaled again to the same 64 dp size.
            avatar = BitmapUtils.scaleBitmap(avatar, requestSize);
        }
        cachedAvatar = new WeakReference<>(avatar);
    }

    /**
     * While avatarLoading is true, no further download is started; onResume clears it.
     */
    private void requestAvatar(long deviceId) {
        if (avatarLoading) {
            return;
        }
        avatarLoading = true;
        // On success the callback decodes the downloaded file and notifies binding. On error it
        // clears the avatar so the default is shown.
        fileFetcher.downloadHeadUrl(mContext, deviceId, new ShareServerClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAvatarFile((File) result);
            }

            public void handleAvatarFile(File file) {
                decodeAvatar(file);
                notifyPropertyChanged(0);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cachedAvatar = null;
                notifyPropertyChanged(71);
            }
        });
    }
}
