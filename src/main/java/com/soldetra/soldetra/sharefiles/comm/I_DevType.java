package com.soldetra.soldetra.sharefiles.comm;

/**
 * Device type codes peers and the server send: 0 and 1 desktop clients, 2 Android, 3 iPhone,
 * 4 iPad.
 */
public interface I_DevType {

    /**
     * A code this app does not know is read as an Android phone, as the device list shows it.
     */
    static int toDeviceType(int type) {
        return type >= 0 && type <= 4 ? type : DeviceInfo.TYPE_PHONE;
    }
}
