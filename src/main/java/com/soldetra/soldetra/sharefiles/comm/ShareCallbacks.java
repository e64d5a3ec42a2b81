/*
 * UDiskListener receives the UDisk events DeviceDiscovery dispatches from incoming packets, plus
 * onRequestCodeChanged with the new code after a matched type 15 or 21 message rotates it; every
 * method is marked deprecated.
 */
package com.soldetra.soldetra.sharefiles.comm;

public class ShareCallbacks {
    public interface UDiskListener {
        @Deprecated
        void onRequestCodeChanged(int code);

        @Deprecated
        void onUDiskJoin(UDiskInfo info);

        @Deprecated
        void onUDiskUpdate(UDiskInfo info);

        @Deprecated
        void onUDiskRequest(UDiskInfo info);

        @Deprecated
        void onUDiskConfirm(UDiskInfo info);

        @Deprecated
        void onUDiskStatus(UDiskInfo info);

        @Deprecated
        void onUDiskLeave(UDiskInfo info);

        @Deprecated
        void onUDiskReady(UDiskInfo info);

        @Deprecated
        void onUDiskAck(UDiskInfo info);

        @Deprecated
        void onUDiskClose(UDiskInfo info);
    }
}
