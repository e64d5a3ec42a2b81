package com.soldetra.soldetra.sharefiles.push;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends transfer events to peer devices. Most methods take the target device first and the peer id
 * second. The exceptions are noted below.
 */
public interface DevicePushNotifier {
    void notifyStatus(DeviceInfo targetDevice, String tag, int type, String message);
    void notifyTransferStart(DeviceInfo target, String peerId, int fileCount, String sampleName, long totalSize, String localPath, int chunkBytes);
    void notifyFileReady(DeviceInfo target, String peerId, int fileIndex, String uri, String localPath, long fileSize);
    void notifyFileList(DeviceInfo target, String peerId, int total, List<String> paths);
    void notifyFileListPage(DeviceInfo target, String peerId, int total, List<String> chunk, int pageIndex, String localPath);
    void notifyTimeout(DeviceInfo target, String peerId, long enterId, String errorMessage);
    void notifyTransferProgress(DeviceInfo target, String peerId, String fileName, String uri, long progress, int percent);

    void notifyTransferDone(DeviceInfo target, String peerId, String fileName, String uri, long size, String mime, int chunkBytes);
    void notifyJson(DeviceInfo target, String peerId, JSONObject object);

    void notifyEnabled(DeviceInfo target, boolean enabled);
    /**
     * The argument order here is peer id, then target device, the reverse of the other methods.
     */
    void notifyJsonList(String peerId, DeviceInfo target, JSONArray array);
    void cancelStatus(DeviceInfo target, String peerId, int status, String message);
    void cancelWithReason(DeviceInfo target, String peerId, int status, String message, String reason);

    void cancelFileList(DeviceInfo target, String peerId, int total, List<String> paths);
    void cancelJson(DeviceInfo target, String peerId, JSONObject object);
    /**
     * Takes no target device, so the receiver is named only by peerId.
     */
    void cancelByCode(String peerId, JSONObject object, int code);
    void replyStatus(DeviceInfo target, String peerId, int status, String message);
    void replyJson(DeviceInfo target, String peerId, JSONObject object);
    /**
     * Takes no device. The pair of peer id and long emit id is the same key isPending takes.
     */
    void replyByTime(String peerId, long emitId, int code);
    void clearPending(DeviceInfo target, String peerId);
    void clearPendingStatus(DeviceInfo target, String peerId, int status, String message);
    void clearPendingJson(DeviceInfo target, String peerId, JSONObject object);
    boolean isPending(String peerId, long emitId);
    void acceptRequest(DeviceInfo target, String peerId);
    void acceptJson(DeviceInfo target, String peerId, JSONObject object);
    void acceptWithName(DeviceInfo target, String peerId, String status);
    void rejectRequest(DeviceInfo target, String peerId);
    void rejectJson(DeviceInfo target, String peerId, JSONObject object);
    void finishRequest(DeviceInfo target, String peerId);
    void finishJson(DeviceInfo target, String peerId, JSONObject object);

    void sendHeartbeat(DeviceInfo target, String peerId);
    /**
     * Not tied to any device or peer. Only an error code and an attempt count are passed.
     */
    void reportError(int errorCode, int attempt);
}
