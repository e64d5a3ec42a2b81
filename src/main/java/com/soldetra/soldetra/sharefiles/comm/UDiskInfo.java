package com.soldetra.soldetra.sharefiles.comm;

import com.soldetra.soldetra.ui.MyApplication;

/**
 * Payload of the LAN disk messages (types 1, 3, 7, 10, 11, 14, 15, 17, 18, 20, 21, 23, 24, 25): who
 * shares a disk, where it is served, and one free text (a request code or a MAC address).
 */
public class UDiskInfo extends MessagePayload {
    public long userId;
    public String userName;
    public int deviceType;
    public String ip;
    public String port;
    public String extra;

    /**
     * This phone's disk, served at ip:port, as the signed-in user.
     */
    UDiskInfo(String ip, String port) {
        DeviceInfo self = DeviceInfo.fromContext(MyApplication.getAppContext());
        this.userId = self.userId;
        this.userName = self.userName;
        this.deviceType = self.deviceType;
        this.ip = ip;
        this.port = port;
    }

    UDiskInfo(long userId, String userName, int deviceType, String ip, String port) {
        this.userId = userId;
        this.userName = userName;
        this.deviceType = deviceType;
        this.ip = ip;
        this.port = port;
    }
}
