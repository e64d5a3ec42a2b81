/*
 * Defines the receiving side of the push channel as callbacks that carry the sender's DeviceInfo,
 * the peer's id and per-command fields such as counts, paths, URIs, sizes, status codes or raw
 * JSON payloads. Only isDeviceOnline returns a value.
 */
package com.soldetra.soldetra.sharefiles.push;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the commands peers send through the push connection, one method per command. Most
 * methods take the sending device first and the peer's request or message id second. The exceptions
 * are noted below.
 */
public interface DevicePushNotifier {
    /**
     * The second argument is named tag rather than peerId but sits in the same place.
     */
    void onGetDirectory(DeviceInfo targetDevice, String tag, int type, String message);
    void onGetFile(DeviceInfo target, String peerId, int fileCount, String sampleName, long totalSize, String localPath, int chunkBytes);
    void onUploadFile(DeviceInfo target, String peerId, int fileIndex, String uri, String localPath, long fileSize);
    void onGetMultiSubPaths(DeviceInfo target, String peerId, int total, List<String> paths);
    void onMoveFile(DeviceInfo target, String peerId, int total, List<String> chunk, int pageIndex, String localPath);
    /**
     * enterId is a long, while most other numeric fields here are ints.
     */
    void onTextMessage(DeviceInfo target, String peerId, long enterId, String errorMessage);
    void onDownloadBackupPhoto(DeviceInfo target, String peerId, String fileName, String uri, long progress, int percent);

    void onDownloadFile(DeviceInfo target, String peerId, String fileName, String uri, long size, String mime, int chunkBytes);
    void onUploadBackupPhoto(DeviceInfo target, String peerId, JSONObject object);

    /**
     * Takes no peer id; the boolean carries the outcome of a connect request.
     */
    void onConnectRequestResult(DeviceInfo target, boolean enabled);
    /**
     * The order differs here: the peer id comes before the device, and the payload is a JSON array
     * rather than an object.
     */
    void onDownloadFileSucceed(String peerId, DeviceInfo target, JSONArray array);
    void onGetThumbnail(DeviceInfo target, String peerId, int status, String message);
    /**
     * Unlike the other status callbacks, this one carries a separate reason string after the
     * message.
     */
    void onRenameFile(DeviceInfo target, String peerId, int status, String message, String reason);

    void onDeleteFile(DeviceInfo target, String peerId, int total, List<String> paths);
    void onTransfer(DeviceInfo target, String peerId, JSONObject object);
    /**
     * Takes no device; the JSON payload comes before an integer code.
     */
    void reportCode(String peerId, JSONObject object, int code);
    void onNewFolder(DeviceInfo target, String peerId, int status, String message);
    void onSkipPhoto(DeviceInfo target, String peerId, JSONObject object);
    /**
     * Takes no device. The pair of peer id and long emit id is the same key isDeviceOnline takes.
     */
    void replyBeenDisconnected(String peerId, long emitId, int code);
    void onConnectRequest(DeviceInfo target, String peerId);
    void onFileMessage(DeviceInfo target, String peerId, int status, String message);
    void onAskPhoto(DeviceInfo target, String peerId, JSONObject object);
    boolean isDeviceOnline(String peerId, long emitId);
    void onOpen(DeviceInfo target, String peerId);
    void onTransferEnd(DeviceInfo target, String peerId, JSONObject object);
    void onAskChecksum(DeviceInfo target, String peerId, String status);
    void onDisconnectRequest(DeviceInfo target, String peerId);
    void onCancelTransfer(DeviceInfo target, String peerId, JSONObject object);
    void onListCategory(DeviceInfo target, String peerId);
    void onDownloadBackupPhotoThumbnail(DeviceInfo target, String peerId, JSONObject object);

    void onGetAllPhotos(DeviceInfo target, String peerId);
    /**
     * Takes neither a device nor a peer id, only an error code and an attempt count.
     */
    void onMobileDataPolicy(int errorCode, int attempt);
}
