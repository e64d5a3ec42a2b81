/*
 * Sends a type 1 probe to every device in the discovery's deviceList, waits five seconds for type
 * 2 replies to mark devices online, then passes the list to onDevicesUpdated; discovery must be
 * set before run, and a null list is caught and printed.
 */
package com.soldetra.soldetra.sharefiles.comm;

import com.soldetra.soldetra.utils.DeviceUtils;

class ScanTask implements Runnable {
    DeviceDiscovery discovery;

    @Override
    public void run() {
        try {
            for (DeviceInfo deviceInfo : this.discovery.deviceList) {
                this.discovery.queryDevice(1, deviceInfo.ip);
            }

            DeviceUtils.sleep(5000L);
            if (this.discovery.callback != null) {
                this.discovery.callback.onDevicesUpdated(this.discovery.deviceList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
