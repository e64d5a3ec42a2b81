package com.soldetra.soldetra.sharefiles.entity;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * State of one transfer (one file id) that the transfer tasks post to FileTransferService: the
 * device keys it goes to, its progress, and its result. A single-device transfer also keeps its
 * key in deviceId; a batch keeps only the set, which changes while the batch runs.
 */
public class TransferInfo {
    private final String fileId;
    private final String deviceId;
    private final Set<String> deviceIds = new CopyOnWriteArraySet<>();
    private final long totalBytes;
    private volatile long transferredBytes;
    private volatile String savePath;
    private volatile int errorCode;

    private TransferInfo(String fileId, String deviceId, long totalBytes) {
        this.fileId = fileId;
        this.deviceId = deviceId;
        this.totalBytes = totalBytes;
    }

    public static TransferInfo create(DeviceInfo device, String fileId, long totalBytes) {
        TransferInfo info = new TransferInfo(fileId, keyOf(device), totalBytes);
        info.deviceIds.add(info.deviceId);
        return info;
    }

    public static TransferInfo create(List<DeviceInfo> devices, String fileId, long totalBytes) {
        TransferInfo info = new TransferInfo(fileId, null, totalBytes);
        for (DeviceInfo device : devices) {
            info.deviceIds.add(keyOf(device));
        }
        return info;
    }

    /**
     * The key of one device of one user, as tasks and the service match them.
     */
    public static String buildDeviceId(String deviceId, long userId) {
        return deviceId + "_" + userId;
    }

    private static String keyOf(DeviceInfo device) {
        return buildDeviceId(String.valueOf(device.deviceId), device.userId);
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * The single device's key, or null for a batch (see getDeviceIds).
     */
    public String getDeviceId() {
        return deviceId;
    }

    public Set<String> getDeviceIds() {
        return deviceIds;
    }

    public boolean containsDevice(String key) {
        return key != null && deviceIds.contains(key);
    }

    public void addDevice(String key) {
        deviceIds.add(key);
    }

    public void removeDevice(String key) {
        deviceIds.remove(key);
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
