package com.soldetra.soldetra.sharefiles.comm;

import android.content.Context;
import android.os.Build;

import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.wifi.WifiHelper;

/**
 * A device the app talks to: a phone or PC running the app, or this phone itself.
 */
public class DeviceInfo {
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
