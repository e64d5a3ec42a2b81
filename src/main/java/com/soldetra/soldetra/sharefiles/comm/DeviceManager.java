/*
 * Keeps one process-wide manager that starts a DeviceDiscovery thread on first use and turns
 * per-device requests into commands that the thread sends to each device's IP. Callers get the
 * manager through getInstance, which also supplies the listener handed to the thread. Request
 * methods such as dispatchTransfer, sendStatusRequest, pauseDevice and resumeDevice do nothing
 * once recycle has cleared the thread. isDeviceReady reads the shared device list through the
 * static instance, so it answers false when no manager exists.
 */
package com.soldetra.soldetra.sharefiles.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton manager for remote devices.
 *
 * <p>Owns the {@link DeviceDiscovery} background thread, which receives the
 * registered {@link DeviceListener}, and maintains the current device list.</p>
 *
 * <p>Usage:
 * <pre>
 *   DeviceManager dm = DeviceManager.getInstance(listener);
 *   dm.dispatchTransfer(deviceInfo, mode);
 * </pre>
 */
public class DeviceManager {

    /** Listener interface for device lifecycle events */
    public interface DeviceListener {
        void onDeviceFound(DeviceInfo device);
        void onDeviceRemoved(DeviceInfo device);
        void onDevicesUpdated(List<DeviceInfo> devices);
        void onDeviceReady(DeviceInfo device);
        void onDeviceError(DeviceInfo device);
        void onDeviceDisconnected(DeviceInfo device);
        void onDeviceProgress(DeviceInfo device);

        void onDeviceChanged(DeviceInfo device);
        void onDeviceStatusChanged(DeviceInfo device);
        void onDeviceNotified(DeviceInfo device);
        void onMacRequested(DeviceInfo device);
        void onScanFinished();
    }

    /** Singleton instance */
    private static DeviceManager instance;
    /** Background polling thread */
    private DeviceDiscovery commandThread;
    /** Current device list */
    private final List<DeviceInfo> devices = new ArrayList<>();
    /** Pending devices */
    private final List<DeviceInfo> pendingDevices = new ArrayList<>();
    /** Event listener */
    private DeviceListener listener;

    /**
     * Runs only from getInstance, so each manager creates one discovery thread; the thread is
     * marked active before start() is called and gets the same listener.
     */
    private DeviceManager(DeviceListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
        if (commandThread == null) {
            commandThread = new DeviceDiscovery(listener);
            commandThread.setActive(true);
            commandThread.start();
        }
    }

    /**
     * Synchronized so concurrent first calls create a single manager. Once it exists, the listener
     * argument of later calls is ignored, so events keep going to the first listener until
     * recycle.
     */
    public static synchronized DeviceManager getInstance(DeviceListener listener) {
        if (instance == null) {
            instance = new DeviceManager(listener);
        }
        return instance;
    }

    /**
     * Stops the discovery thread and drops the instance, so the next getInstance builds a fresh
     * manager and thread with the listener it is given.
     */
    public static void recycle() {
        if (instance != null) {
            if (instance.commandThread != null) {
                instance.commandThread.recycle();
            }
            instance.commandThread = null;
            instance = null;
        }
    }

    @Deprecated
    public void clearDevices() {
        devices.clear();
    }

    @Deprecated
    public void resumePending() {
        if (commandThread != null) {
            // Only devices whose pending flag is set are re-queried, each with the same command
            // that sendStatusRequest uses for status 0 or 1.
            for (DeviceInfo device : devices) {
                if (device.pending) {
                    commandThread.queryDevice(7, device.ip);
                }
            }
        }
    }

    public void dispatchTransfer(DeviceInfo device, int direction) {
        if (commandThread != null) {
            // An initiating device gets requestUDisk and any other gets confirmUDisk; both carry
            // the direction unchanged.
            if (DeviceInfo.isInitiator(device)) {
                commandThread.requestUDisk(device.ip, direction);
            } else {
                commandThread.confirmUDisk(device.ip, direction);
            }
        }
    }

    public void sendStatusRequest(DeviceInfo device) {
        // A null device or a stopped thread makes this a no-op rather than an error; for example,
        // a device with status 3 gets command 25.
        if (commandThread != null && device != null) {
            if (device.status == 1 || device.status == 0) {
                commandThread.queryDevice(7, device.ip);
            } else {
                commandThread.queryDevice(25, device.ip);
            }
        }
    }

    public void pauseDevice(DeviceInfo device) {
        if (commandThread != null) {
            commandThread.queryDevice(23, device.ip);
        }
    }

    public void resumeDevice(DeviceInfo device) {
        if (commandThread != null) {
            commandThread.queryDevice(24, device.ip);
        }
    }

    public List<DeviceInfo> getDevices() {
        // Returns the live list itself rather than a copy, so changes made through it are what
        // isDeviceReady scans.
        return devices;
    }

    /**
     * Static helper - check whether the device at the given IP is in a ready state.
     */
    public static boolean isDeviceReady(String serial) {
        // A device counts as ready only when its ip equals the argument, its status is 3 or 4 and
        // its ready flag is set; status 2 with ready true still fails, and later entries with the
        // same ip are still checked.
        if (instance != null) {
            List<DeviceInfo> devices = instance.getDevices();
            for (DeviceInfo device : devices) {
                if (device.ip.contentEquals(serial)
                        && (device.status == 3 || device.status == 4)
                        && device.ready) {
                    return true;
                }
            }
        }
        return false;
    }
}
