package com.soldetra.soldetra.sharefiles.comm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.sharefiles.model.U9SyncDevice;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.wifi.WifiHelper;

/**
 * A device the app talks to: a phone or PC running the app, or this phone itself. It is also the
 * device payload of the legacy LAN discovery datagrams (see Message2).
 */
public class DeviceInfo extends MessagePayload {
    /**
     * This phone's device type as it reports it to peers and the server.
     */
    public static final int TYPE_PHONE = 2;

    public TransferId deviceId;
    public String deviceName;
    public int deviceType;
    public long userId;
    public String userName;
    public String ip;
    public String port;
    public boolean connected;
    public int mode;
    public String extra;
    public String token;
    public long sessionTime;
    /**
     * For a computer that mounted this phone's disk: the name of that disk (this phone's device
     * name), copied when the computer connects.
     */
    public String diskName;
    /**
     * State the sync server (U9SyncDevice status) or the LAN discovery reports for the device.
     */
    public int status;
    /**
     * Network the device last reported: 1 on Wi-Fi, 0 off Wi-Fi (U9SyncService reports
     * "wifi ? 1 : 0", and reads a missing value as 1).
     */
    public int networkState = 1;
    /**
     * LAN discovery: the device answered a query (message 2).
     */
    public boolean online;
    /**
     * LAN discovery: the device's disk is ready to serve (read with status 3 or 4).
     */
    public boolean ready;
    /**
     * LAN discovery: the device has sent this phone a request that waits for an answer.
     */
    public boolean pending;

    public static DeviceInfo create(TransferId deviceId, String deviceName, int deviceType, long userId,
                                    String userName, String ip, String port) {
        DeviceInfo info = create(deviceId, userId, deviceType);
        info.deviceName = deviceName;
        info.userName = userName;
        info.ip = ip;
        info.port = port;
        return info;
    }

    public static DeviceInfo create(TransferId deviceId, long userId, int deviceType) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = deviceId;
        info.userId = userId;
        info.deviceType = deviceType;
        return info;
    }

    /**
     * A device known from a QR code: its id, type, and the address and port of its server.
     */
    public static DeviceInfo create(TransferId deviceId, int deviceType, String ip, String port) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = deviceId;
        info.deviceType = deviceType;
        info.ip = ip;
        info.port = port;
        return info;
    }

    /**
     * One of the signed-in user's devices as the sync server lists it.
     */
    public static DeviceInfo fromSyncDevice(Context context, U9SyncDevice device) {
        UserManager user = UserManager.getInstanceWithContext(context);
        DeviceInfo info = create(new TransferId(device.getId()), device.getName(), device.getType(),
                user.getId(), user.getNick(), device.getAddress(), device.getLocalPath());
        info.status = device.getStatus();
        info.networkState = device.getSpeed();
        info.version = device.getVersion();
        return info;
    }

    /**
     * Types 0 and 1 are desktop clients; 2 Android, 3 iPhone, 4 iPad.
     */
    public static boolean isComputer(DeviceInfo device) {
        return device.deviceType == 0 || device.deviceType == 1;
    }

    /**
     * A phone or tablet: one this phone chats and swaps files with. Any type that is not a
     * computer counts as one.
     */
    public static boolean isPeerDevice(DeviceInfo device) {
        return !isComputer(device);
    }

    /**
     * A connect request that can be neither accepted nor refused on its own: it comes from another
     * user and carries no PIN token, so the user is asked.
     */
    public static boolean needsConfirmation(DeviceInfo device) {
        return device.userId != UserManager.getInstance().getId() && TextUtils.isEmpty(device.token);
    }

    /**
     * LAN transfer: this phone starts the exchange with the device unless the device has a
     * request pending with it, which this phone then confirms.
     */
    public static boolean isInitiator(DeviceInfo device) {
        return !device.pending;
    }

    /**
     * Same device id (as text) and same user.
     */
    public boolean matches(String deviceId, long userId) {
        return this.userId == userId && this.deviceId != null && TextUtils.equals(this.deviceId.toString(), deviceId);
    }

    public boolean isSameDevice(DeviceInfo other) {
        return other != null && other.deviceId != null && matches(other.deviceId.toString(), other.userId);
    }

    /**
     * The device last reported that it is off Wi-Fi.
     */
    public boolean isOffline() {
        return networkState == 0;
    }

    /**
     * This phone, as the signed-in user (or guest); its id is the MAC address that the app
     * registers with the server.
     */
    public static DeviceInfo fromContext(Context context) {
        UserManager user = UserManager.getInstanceWithContext(context);
        return create(new TransferId(WifiHelper.getInstance(context).getMacAddress()), Build.MODEL, TYPE_PHONE,
                user.getId(), user.getNick(), null, null);
    }

    @Override
    public String toString() {
        return String.valueOf(deviceId);
    }
}
