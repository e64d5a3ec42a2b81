/*
 * Bridges the DeviceManager singleton to a DeviceConnectionController. Constructing it registers
 * the instance as the manager's listener through getInstance(this). Of the listener callbacks only
 * onDevicesUpdated is forwarded, passing the whole device list to updateDeviceStatus, and the
 * others are empty. The remaining methods pass device commands straight to the manager.
 */
package com.soldetra.soldetra.ui.wirelessdisk.server;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.comm.DeviceManager;
import com.soldetra.soldetra.ui.DeviceConnectionController;

import java.util.List;

public class DeviceListWatcher implements DeviceManager.DeviceListener {
    private DeviceConnectionController model;
    private DeviceManager discovery;

    public DeviceListWatcher(DeviceConnectionController callback) {
        // A null callback leaves model null, and onDevicesUpdated then drops every update.
        if (callback != null) {
            this.model = callback;
        }
        discovery = DeviceManager.getInstance(this);
    }

    public void connectDevice(DeviceInfo deviceInfo, int transferType) {
        discovery.dispatchTransfer(deviceInfo, transferType);
    }

    public void requestDevice(DeviceInfo deviceInfo) {
        discovery.sendStatusRequest(deviceInfo);
    }

    /**
     * Resumes pending work in the manager before clearing its device list, in that order.
     */
    public void startDiscovery() {
        discovery.resumePending();
        discovery.clearDevices();
    }

    @Override
    public void onDevicesUpdated(List<DeviceInfo> devices) {
        if (model != null) {
            model.updateDeviceStatus(devices);
        }
    }

    @Override
    @Deprecated
    public void onDeviceFound(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceChanged(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceRemoved(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceStatusChanged(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceProgress(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceNotified(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onMacRequested(DeviceInfo device) {
    }

    /**
     * Forwards to pauseDevice on the manager for the given device.
     */
    @Deprecated
    public void addDevice(DeviceInfo deviceInfo) {
        discovery.pauseDevice(deviceInfo);
    }

    @Override
    @Deprecated
    public void onDeviceDisconnected(DeviceInfo device) {
    }

    /**
     * Forwards to resumeDevice on the manager for the given device.
     */
    @Deprecated
    public void removeDevice(DeviceInfo deviceInfo) {
        discovery.resumeDevice(deviceInfo);
    }

    @Override
    @Deprecated
    public void onScanFinished() {
    }

    @Override
    @Deprecated
    public void onDeviceError(DeviceInfo device) {
    }

    @Override
    @Deprecated
    public void onDeviceReady(DeviceInfo device) {
    }
}
