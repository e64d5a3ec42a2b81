/*
 * Answers push requests from paired devices: PushManager calls back into this class as its
 * DevicePushNotifier listener, and each reply goes out through ShareServerClient or
 * CloudTransferClient. Connection requests are settled by a confirmation dialog or by matching the
 * user id or PIN, and accepted devices are handed to DeviceConnectionController. File requests
 * (listing, thumbnails, download, upload, create, delete, rename, move) map remote paths to local
 * ones through the controller's file source; most do nothing once stop has cleared that source.
 * Migration requests run on the shared app executor and wait up to fifteen seconds on a latch
 * released by the controller's transfer dialog.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.CloudTransferClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.migrate.MigrateHandler;
import com.soldetra.soldetra.sharefiles.migrate.SyncPayload;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.sharefiles.push.DevicePushNotifier;
import com.soldetra.soldetra.sharefiles.push.PushManager;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateFileMessage;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector;
import com.soldetra.soldetra.utils.CollectionFactory;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.MediaFileUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is wired at construction, so the controller must already expose its server
 * client and file manager before this object is created.
 */
public class PushViewModel implements DevicePushNotifier {
    private PushManager pushManager;
    private DeviceConnectionController controller;
    private Context mContext;
    /**
     * Fixed pool of three threads, used only for thumbnail sending; start replaces it after stop
     * has shut it down.
     */
    private ExecutorService executor;
    private ShareServerClient serverClient;
    /**
     * Every file-system handler checks this for null first and sends no reply when it is null, so
     * after stop those requests go unanswered.
     */
    private HttpServerService.FileSource fileSource;

    /**
     * Registers itself as the PushManager listener here, not in start, so callbacks can arrive as
     * soon as the push manager delivers them.
     */
    public PushViewModel(Context context, DeviceConnectionController connectionController) {
        mContext = context;
        controller = connectionController;
        pushManager = PushManager.getInstance();
        serverClient = controller.getServerManager();
        executor = Executors.newFixedThreadPool(3);
        pushManager.setListener(this);
        fileSource = controller.getFileManager();
    }

    /**
     * A shut-down ExecutorService rejects new tasks, so a fresh pool is made before push handling
     * resumes; fileSource is not restored here.
     */
    public void start(Context context) {
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
        pushManager.start(context);
    }

    /**
     * Push handling stops before the pool shuts down; shutdown lets queued thumbnail tasks finish
     * but accepts no new ones.
     */
    public void stop(Context context) {
        pushManager.stop(context);
        executor.shutdown();
        fileSource = null;
    }

    public void pause(Context context) {
        pushManager.refresh(context);
    }

    /**
     * Reports the mobile-data policy to every connected device, then reports this device's
     * address, port and connected-device list to the server; it does nothing when the controller
     * is not connected or the user is local.
     */
    public void notifyNetworkChanged() {
        if (!controller.isConnected()) {
            return;
        }
        // Hotspot mode gives policy 0; any other connected mode gives 1.
        int mobileDataPolicy = controller.isHotspotMode() ? 0 : 1;
        if (UserManager.getInstance().isLocalUser()) {
            Log.e("PushViewModel", "onNetworkChanged: same as current network state.");
            return;
        }
        // The stored connection policy is reused as the background-data value sent with each
        // report.
        int backgroundDataPolicy = getNetworkType();
        List<DeviceInfo> devices = controller.getConnectedDevices();
        for (DeviceInfo device : devices) {
            serverClient.reportMobileDataPolicy(device, mobileDataPolicy, backgroundDataPolicy, null);
        }
        // May be null if building the JSON failed; it is passed on as is.
        JSONArray jsonArray = toDeviceJsonArray(devices);
        String ip = WifiHelper.getInstance(mContext).getIpAddressString();
        // The port is sent as text, e.g. port 8080 becomes "8080".
        String port = ServerConnector.getLastPort() + "";
        serverClient.reportConnectedDevices(ip, port, jsonArray, null);
    }

    /**
     * Builds one object per device with deviceId, u9uid and deviceType, in list order; two devices
     * give a two-element array. A JSONException discards the whole array and returns null.
     */
    private JSONArray toDeviceJsonArray(List<DeviceInfo> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (DeviceInfo device : list) {
                JSONObject obj = new JSONObject();
                obj.put("deviceId", device.deviceId.toString());
                obj.put("u9uid", device.userId);
                obj.put("deviceType", device.deviceType);
                jsonArray.put(obj);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onConnectRequest(final DeviceInfo info, final String reqId) {
        if (DeviceInfo.needsConfirmation(info)) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
            // Each button dismisses the dialog before replying, so a second tap cannot send a
            // second answer through the same dialog.
            builder.setMessage("连接请求").setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    notifyConnectResult(info, true);
                }
            }).setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    notifyConnectResult(info, false);
                }
            });
            // The dialog is built here; nothing is sent until the user taps a button.
            builder.getOrCreate();
        } else {
            // The PIN is compared as text, so a PIN of 1234 matches only the token "1234".
            String currentPin = String.valueOf(controller.getPinNumber());
            // Either a matching user id or a matching PIN token is enough to accept.
            if (UserManager.getInstance().getId() == info.userId || TextUtils.equals(currentPin, info.token)) {
                sendConnectResponse(info, "ACCEPT", reqId, true);
            } else {
                sendConnectResponse(info, "REJECT_TOKEN", reqId, false);
            }
        }
    }

    /**
     * With accept set, msg goes to the device and the disk is connected only after the server
     * callback reports true.
     */
    private void sendConnectResponse(final DeviceInfo info, String msg, String reqId, boolean accept) {
        if (accept) {
            serverClient.sendCommand(info, reqId, msg, new ShareServerClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The callback result is cast to Boolean, so the server client must deliver a
                    // Boolean here.
                    handleResult((Boolean) result);
                }

                @Override
                public void onError(int code, String message) {

                }

                public void handleResult(Boolean success) {
                    if (success) {
                        controller.connectDisk(info);
                    }
                }
            });
        } else {
            serverClient.sendCommand(info, reqId, "REJECT_MANUAL", new ShareServerClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Boolean) result);

                }

                @Override
                public void onError(int code, String message) {

                }

                public void handleResult(Boolean success) {
                    success.booleanValue();
                }

            });
        }
    }

    /**
     * Sends the user's dialog choice to the peer; the disk is connected only if the user agreed
     * and the server reports true.
     */
    private void notifyConnectResult(final DeviceInfo info, final boolean agreed) {
        Log.e("PushViewModel", "pushConnectRequestResult: accept: " + agreed);
        serverClient.respondConnect(info, agreed, new ShareServerClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);

            }

            public void handleResult(Boolean success) {
                // The null check keeps a missing result from being unboxed.
                if (agreed && success != null && success) {
                    controller.connectDisk(info);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Only this path gives the user feedback; a failed response shows a toast.
                ToastHelper.getInstance().showMessage("连接失败");
            }
        });
    }

    @Override
    public void onOpen(DeviceInfo info, String reqId) {
        String token = null;
        if (getNetworkType() == 1 && !controller.isWifiMode()) {
            token = "CLOSED_MOBILE_DATA";
        } else {
            controller.connectSingleDisk(info);
            token = "OPENED";
        }
        // The reply is sent in both cases, with no callback.
        serverClient.sendPushCommand(info, reqId, token, null);
    }

    @Override
    public void onConnectRequestResult(final DeviceInfo info, boolean accept) {
        Log.e("PushViewModel", "onReceiveConnectRequestResult: accept: " + accept);
        controller.onConnectResult(info, accept);
    }

    @Override
    public boolean isDeviceOnline(String pushId, long timestamp) {
        return controller.isDeviceOnline(pushId, timestamp);
    }

    @Override
    public void onDisconnectRequest(DeviceInfo info, String reqId) {
        Log.d("PushViewModel", "onReceiveDisconnectRequest");
        if (!isDeviceOnline(info.deviceId.toString(), info.userId)) {
            return;
        }
        if (DeviceInfo.needsConfirmation(info)) {
            serverClient.disconnectPushed(info, reqId, null);
        } else {
            serverClient.notifyDisconnectedPushed(info, reqId, new ShareServerClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Boolean) result);

                }

                @Override
                public void onError(int code, String message) {

                }

                public void handleResult(Boolean success) {

                }

            });
        }
        // The device is removed right after the reply call, without waiting for its callback.
        removeDevice(info);
    }

    public void removeDevice(DeviceInfo device) {
        controller.handleDisconnect(device);
    }

    @Override
    public void onListCategory(DeviceInfo info, String reqId) {
        List<Integer> categories = new ArrayList<>();
        categories.add(1);
        categories.add(3);
        categories.add(9);
        if (MediaFileUtils.detectSecondaryStorage(mContext).size() > 1) {
            categories.add(11);
        }
        serverClient.sendCategoryList(info, reqId, categories);
    }

    @Override
    public void onGetDirectory(DeviceInfo info, String reqId, int storageType, String parentPath) {
        if (fileSource != null) {
            List<U9AbstractFile> files = fileSource.listFiles3(storageType, parentPath);
            serverClient.sendDirectoryResult(info, reqId, files);
        }
    }

    @Override
    public void onGetMultiSubPaths(DeviceInfo info, String reqId, int storageType, List<String> paths) {
        if (fileSource != null) {
            List<List<? extends U9AbstractFile>> list = new ArrayList();
            for (String path : paths) {
                List files = fileSource.listChildFiles(storageType, path);
                list.add(files);
            }
            serverClient.sendNestedDirectoryResults(info, reqId, list);
        }
    }

    @Override
    public void onGetThumbnail(final DeviceInfo info, final String reqId, int storageType, String parentPath) {
        if (fileSource != null) {
            String filePath = fileSource.getFileLabel(storageType, parentPath);
            executor.submit(new SendTask(serverClient, filePath, storageType, parentPath, reqId, info));
        }
    }

    @Override
    public void onGetFile(final DeviceInfo info, final String reqId, int index, final String path, final long size, final String md5, final int fileAmount) {
        if (fileSource != null) {
            String fileLabel = fileSource.getFileLabel(index, path);
            DbManager.getInstance().saveRecentFile(new U9File(fileLabel), 6);
            serverClient.sendFileResult(info, reqId, index, path, new File(fileLabel), size, md5, fileAmount);
        }
    }

    @Override
    public void onUploadFile(final DeviceInfo info, final String reqId, int storageType, final String parentPath, final String target, final long overallSize) {
        if (fileSource != null) {
            try {
                String targetName = new String(Base64.decode(target.getBytes(), Base64.NO_WRAP));
                String targetPath = fileSource.getFileLabel(storageType, new String(Base64.decode(parentPath.getBytes(), Base64.NO_WRAP)));
                serverClient.uploadFile(info, reqId, targetPath, targetName, overallSize, new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleFile((File) result);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }

                    // Runs only after a successful upload; it refreshes the file list and records
                    // the new file as recent with tag 5.
                    public void handleFile(File file) {
                        controller.onFileListChanged();
                        DbManager.getInstance().saveRecentFile(new U9File(file.getPath()), 5);
                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewFolder(DeviceInfo info, String reqId, int storageType, String filePath) {
        if (fileSource != null) {
            String targetPath = fileSource.getFileLabel(storageType, filePath);
            File file = new File(targetPath);
            int code = 0;
            if (file.exists()) {
                code = 2;
            } else if (!FileUtils2.isValidFileName(file.getName())) {
                code = 3;
            } else if (!FileUtils2.isNameWithinLimit(file.getName())) {
                code = 4;
            } else if (file.mkdirs()) {
                code = 0;
                // The new folder is scanned and the file list refreshed only on success.
                FileQueryManager.getInstance().scanPath(targetPath);
                controller.onFileListChanged();
            } else {
                code = 1;
            }
            serverClient.sendNewFolderResult(info, reqId, code);
        }
    }

    @Override
    public void onDeleteFile(DeviceInfo info, String reqId, int storageType, List<String> filePaths) {
        if (fileSource != null) {
            List<String> targetPaths = new ArrayList();
            for (String path : filePaths) {
                targetPaths.add(fileSource.getFileLabel(storageType, path));
            }
            List<String> targetPaths2 = FileShareTasks.deleteAndListFailed(targetPaths);
            // The list is refreshed even when every deletion failed.
            controller.onFileListChanged();
            serverClient.sendDeleteFileResult(info, reqId, targetPaths2);
        }
    }

    @Override
    public void onRenameFile(DeviceInfo info, final String reqId, int storageType, String targetPath, String newName) {
        if (fileSource != null) {
            String filePath = fileSource.getFileLabel(storageType, targetPath);
            File file = new File(filePath);
            // The clash check uses the full new name, extension included, in the file's current
            // parent folder.
            String newLabel = file.getParent() + File.separator + newName;
            int code = 0;
            if (!FileUtils2.isValidFileName(newName)) {
                code = 3;
            } else if (!FileUtils2.isNameWithinLimit(newName)) {
                code = 4;
            } else if (new File(newLabel).exists()) {
                code = 2;
            } else {
                // Files are renamed without their extension
                boolean handled = FileUtils2.renameFile(filePath, !file.isDirectory() && newName.contains(".") ? newName.substring(0, newName.lastIndexOf(".")) : newName);
                if (handled) {
                    controller.onFileListChanged();
                } else {
                    code = 1;
                }
            }
            serverClient.sendRenameFileResult(info, reqId, code);
        }
    }

    @Override
    public void onMoveFile(DeviceInfo info, String reqId, int storageType, List<String> sourcePaths, int targetStorageType, String targetPath) {
        if (fileSource != null) {
            String targetLabel = fileSource.getFileLabel(targetStorageType, targetPath);
            List<String> resultPaths = new ArrayList();
            for (String path : sourcePaths) {
                String sourceLabel = fileSource.getFileLabel(storageType, path);
                boolean moved = FileShareTasks.moveAsync(sourceLabel, targetLabel);
                if (!moved) {
                    resultPaths.add(path);
                }
            }
            // The list is refreshed once after all moves, whatever their outcome.
            controller.onFileListChanged();
            serverClient.sendMoveFileResult(info, reqId, resultPaths);
        }
    }

    @Override
    public void onFileMessage(final DeviceInfo info, final String messageId, int status, String requestId) {
        if (status != 2) {
            return;
        }
        if (!TextUtils.isEmpty(messageId)) {
            final String deviceId = info.deviceId.toString();
            final long id = info.userId;
            TransferTask record = DbManager.getInstance().queryMessage(messageId, deviceId, id);
            if (record == null) {
                // The file details come back through this asynchronous callback; nothing is stored
                // until it succeeds.
                serverClient.askFileInfo(info, messageId, requestId, new ShareServerClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                handleSucceed((JSONObject) object);
                            }

                            @Override
                            public void onError(int code, String message) {

                            }

                            private void handleSucceed(JSONObject json) {
                                Log.e("PushViewModel", "onSucceed: " + json);
                                // The message is queried again because another request may have
                                // stored it while the info request was pending.
                                TransferTask transferTask = DbManager.getInstance().queryMessage(messageId, deviceId, id);
                                if (transferTask != null) {
                                    return;
                                }
                                try {
                                    String fileId = json.getString("fid");
                                    String name = json.getString("fname");
                                    int type = json.getInt("ftype");
                                    int batch = json.optInt("batch");
                                    long size = json.getLong("fsize");
                                    DeviceInfo localDevice = controller.getLocalDevice();
                                    // A batch flag of 1 overrides the reported type with 102, so
                                    // the files array below is read for it.
                                    if (batch == 1) {
                                        type = 102;
                                    }
                                    FileEntry message = new FileEntry(
                                            new TransferId(fileId), info.userId,
                                            info.deviceId.toString(), localDevice.userId,
                                            new TransferId(fileId), name, type, size,
                                            "", null);
                                    // Type 200 carries image size and a thumbnail; types 100 and
                                    // 102 carry a files array.
                                    if (type == 200) {
                                        int imageWidth = json.optInt("imageWidth");
                                        message.setImageHeight(json.optInt("imageHeight"));
                                        message.setImageWidth(imageWidth);
                                        message.setThumbPath(json.optString("thumbnail"));
                                    } else if (type == 100 || type == 102) {
                                        // getJSONArray throws if the array is missing, which drops
                                        // the whole message through the catch below.
                                        JSONArray files = json.getJSONArray("files");
                                        int length = files.length();
                                        ArrayList<FileEntry.FileSegment> segments = CollectionFactory.newArrayList();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject fileJson = files.getJSONObject(i);
                                            String path = fileJson.getString("fpath");
                                            long lastTime = fileJson.getLong("lastTime");
                                            int type2 = fileJson.getInt("ftype");
                                            long size2 = fileJson.getLong("fsize");
                                            segments.add(new FileEntry.FileSegment(path, type2, size2, lastTime));
                                        }
                                        // The raw array text is kept as the preview path, next to
                                        // the parsed segments.
                                        message.setPreviewPath(files.toString());
                                        message.setSegments(segments);
                                    }
                                    // The message is stored only after every required field has
                                    // parsed.
                                    controller.addFileMessage(message, 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                return;
            }
            // A cancelled record is marked again with the current time, rebuilt as a transfer item
            // that cannot resume, and sent again.
            if (record.isCancelled()) {
                FileTransferItem transferItem = FileTransferItem.fromRecord(DbManager.getInstance()
                        .updateMessageFlags(messageId, deviceId, id, false, true, System.currentTimeMillis()), deviceId, id);
                transferItem.setResumable(false);
                controller.sendImageMessage(transferItem, info.deviceId.toString(), info.userId, 2);
            }
        }
    }

    @Override
    public void onDownloadFile(DeviceInfo info, String reqId, String str2, String str3, long size, String str4, int type) {
        boolean isShareEnabled = controller.isSharingActive();
        if (hasActiveSession(info)) {
            serverClient.downloadFileResult(isShareEnabled, info, reqId, str2, str3, size, str4, type, new ShareServerClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Boolean) result);

                }

                @Override
                public void onError(int code, String message) {

                }

                public void handleResult(Boolean success) {

                }

            });
        }

    }

    /**
     * A device counts as active when the controller finds it by device id and user id.
     */
    private boolean hasActiveSession(DeviceInfo info) {
        return controller.findDevice(info.deviceId.toString(), info.userId) != null;
    }

    @Override
    public void onDownloadFileSucceed(String reqId, DeviceInfo info, JSONArray jsonArray) {
        try {
            String deviceId = info.deviceId.toString();
            long id = info.userId;
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.getString(i);
                controller.updateMessageStatus(string, deviceId, id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serverClient.downloadFileSucceedResult(info, jsonArray);
    }

    @Override
    public void onAskChecksum(DeviceInfo info, String reqId, String targetDirectory) {
        serverClient.askChecksumResult(info, reqId, targetDirectory);
    }

    @Override
    public void reportCode(String deviceId, JSONObject json, int type) {
        serverClient.sendLog(deviceId, json, type);
    }

    @Override
    public void replyBeenDisconnected(String deviceId, long uid, int status) {
        serverClient.sendBeenDisconnected(deviceId, uid, status);
    }

    @Override
    public void onTextMessage(DeviceInfo info, String messageId, long receiverId, String content) {
        if (DbManager.getInstance().queryMessage(messageId, info.deviceId.toString(), info.userId) == null) {
            TransferId transferId = new TransferId(messageId);
            FileEntry message = new FileEntry(transferId, info.userId,
                    info.deviceId.toString(), receiverId, transferId, content, 700, 0L, null, null);
            controller.addFileMessage(message, 2);
        }
    }

    @Override
    public void onGetAllPhotos(DeviceInfo info, String reqId) {
        if (fileSource != null) {
            CloudTransferClient.getInstance().sendPhotoList(info, reqId, fileSource);
        }
    }

    @Override
    public void onDownloadBackupPhoto(DeviceInfo info, String reqId, String str2, String str3, long size, int type) {
        boolean isShareEnabled = controller.isSharingActive();
        CloudTransferClient.getInstance().sendDownloadPhotoResult(info, reqId, str2, str3, size, type, isShareEnabled);
    }

    @Override
    public void onTransfer(final DeviceInfo info, final String reqId, final JSONObject json) {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = json.optString("fromDeviceId");
                    String deviceId2 = info.deviceId.toString();
                    MigrateFileMessage migrateFileMessage = DbManager.getInstance().findMigrateRecord(deviceId2, deviceId);
                    int deviceType = json.optInt("fromDeviceType");
                    SyncPayload migrateUpdateInfo = MigrateHandler.getMigrateUpdateInfo(json, deviceId2,
                                deviceId, deviceType);
                    TaggedCountDownLatch taggedCountDownLatch = new TaggedCountDownLatch(1);
                    // Set when nothing is left to migrate, so the result is sent without waiting
                    boolean sendResultInLatch = false;
                    // No record for this device pair and nothing else in progress gives status 0,
                    // or 10 when there are no new files. Another migration in progress gives 4, or
                    // 10 with no new files. An existing record gives 1, or 10 when its state is 1.
                    // No session is shown when the update info is null.
                    if (migrateFileMessage == null) {
                        MigrateFileMessage migrateFileMessage2 = DbManager.getInstance().findMigrateRecordInProgress();
                        if (migrateFileMessage2 == null) {
                            if (migrateUpdateInfo != null) {
                                if (migrateUpdateInfo.newFiles.size() == 0) {
                                    controller.showTransferSession(taggedCountDownLatch,
                                                TransferStatus.create(10, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                                    sendResultInLatch = true;
                                } else {
                                    controller.showTransferSession(taggedCountDownLatch,
                                                TransferStatus.create(0, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                                }
                            }
                        } else if (migrateUpdateInfo != null) {
                            if (migrateUpdateInfo.newFiles.size() == 0) {
                                controller.showTransferSession(taggedCountDownLatch,
                                            TransferStatus.create(10, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                                sendResultInLatch = true;
                            } else {
                                controller.showTransferSession(taggedCountDownLatch,
                                            TransferStatus.create(4, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                            }
                        }
                    } else if (migrateUpdateInfo != null) {
                        if (migrateFileMessage.getState() != 1) {
                            controller.showTransferSession(taggedCountDownLatch,
                                        TransferStatus.create(1, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                        } else {
                            controller.showTransferSession(taggedCountDownLatch,
                                        TransferStatus.create(10, deviceId, migrateUpdateInfo.count, migrateUpdateInfo.totalSize));
                            sendResultInLatch = true;
                        }
                    }
                    // Status 10 replies with success code 0 at once and skips the wait.
                    if (sendResultInLatch) {
                        CloudTransferClient.getInstance().sendTransferResult(info, deviceId, reqId, 0,
                                    controller);
                        return;
                    }
                    // If no session was shown, nothing releases the latch, so this waits the full
                    // fifteen seconds and takes the timeout path.
                    taggedCountDownLatch.await(15, TimeUnit.SECONDS);
                    // A count of zero means the latch was released before the timeout.
                    if (taggedCountDownLatch.getCount() == 0) {
                        // Without tag one the peer gets code 203; with it the migration data is
                        // saved and code 0 is returned.
                        if (!taggedCountDownLatch.isTagOne()) {
                            CloudTransferClient.getInstance().sendTransferResult(info, deviceId, reqId, 203,
                                        controller);
                        } else if (migrateUpdateInfo != null) {
                            List<MigrateAlbum> migrateAlbumList = migrateUpdateInfo.albums;
                            // The new albums and files are appended to the update's existing lists
                            // in place, and the combined lists are what get saved.
                            migrateAlbumList.addAll(migrateUpdateInfo.newAlbums);
                            List<MigrateAlbumFile> migrateAlbumFileList = migrateUpdateInfo.files;
                            migrateAlbumFileList.addAll(migrateUpdateInfo.newFiles);
                            DbManager.getInstance().saveMigrateInfo(deviceId2, deviceId, deviceType,
                                        migrateAlbumList, migrateAlbumFileList, migrateUpdateInfo.removedFiles);
                            long completedFileCount = DbManager.getInstance().countCompletedMigrateFiles(deviceId2, deviceId);
                            long totalFileCount = DbManager.getInstance().countMigrateFiles(deviceId2, deviceId);
                            TransferSessionManager.getInstance().start(deviceId2, deviceId, deviceId, completedFileCount,
                                        totalFileCount, migrateUpdateInfo.totalSize);
                            // With 40 of 40 files completed the session is advanced at once; 0 of
                            // 0 does not trigger it.
                            if (completedFileCount == totalFileCount && totalFileCount > 0) {
                                TransferSessionManager.getInstance().onConnectionChanged( deviceId2, deviceId);
                            }
                            CloudTransferClient.getInstance().sendTransferResult(info, deviceId, reqId, 0,
                                        controller);
                        } else {
                            CloudTransferClient.getInstance().sendTransferResult(info, deviceId, reqId, 203,
                                        controller);
                        }
                    } else {
                        // On timeout the session manager is reset to its default status before
                        // code 203 is sent.
                        TransferSessionManager.getInstance().sendDefaultStatus();
                        CloudTransferClient.getInstance().sendTransferResult(info, deviceId, reqId, 203,
                                    controller);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    @Override
    public void onSkipPhoto(DeviceInfo info, String reqId, JSONObject json) {
        String deviceId = json.optString("fromDeviceId");
        String fileId = json.optString("fileId");
        CloudTransferClient.getInstance().sendSkipPhotoResult(info, deviceId, fileId, reqId);

    }
    @Override
    public void onAskPhoto(DeviceInfo info, String reqId, JSONObject json) {
        String deviceId = json.optString("fromDeviceId");
        String fileId = json.optString("fileId");
        CloudTransferClient.getInstance().askPhotoResult(info, reqId, deviceId, fileId);

    }
    @Override
    public void onTransferEnd(DeviceInfo info, String reqId, JSONObject json) {
        String deviceId = json.optString("fromDeviceId");
        int type = json.optInt("type");
        CloudTransferClient.getInstance().sendCancelTransfer(info, reqId, deviceId, type);

    }
    @Override
    public void onCancelTransfer(DeviceInfo info, String reqId, JSONObject json) {
        String deviceId = json.optString("fromDeviceId");
        CloudTransferClient.getInstance().sendCancelTransferResult(info, reqId, deviceId);

    }
    @Override
    public void onDownloadBackupPhotoThumbnail(DeviceInfo info, String reqId, JSONObject json) {
        String fileId = json.optString("fileId");
        CloudTransferClient.getInstance().sendThumbnailResult(info, reqId, fileId);

    }
    @Override
    public void onUploadBackupPhoto(DeviceInfo info, String reqId, JSONObject json) {
        String deviceId = json.optString("fromDeviceId");
        CloudTransferClient.getInstance().reportBackupPhotoResult(info, deviceId, reqId);
    }

    @Override
    public void onMobileDataPolicy(int code, int extra) {

    }

    /**
     * The stored connection policy serves both as the mobile-data flag in onOpen and as the
     * background-data policy in notifyNetworkChanged.
     */
    private int getNetworkType() {
        return PreferenceStore.getInstance().getConnectionPolicy(mContext);
    }

    /**
     * Carries values captured on the calling thread so the pool thread needs nothing from the view
     * model.
     */
    private static class SendTask implements Runnable {
        private ShareServerClient client;
        private int storageType;
        private String localPath;
        private String fileName;
        private String requestId;
        private DeviceInfo device;

        SendTask(ShareServerClient client, String localPath, int storageType, String logicalPath, String requestId, DeviceInfo info) {

            this.client = client;
            this.localPath = localPath;
            this.storageType = storageType;
            // The remote path is kept under fileName and sent next to the resolved local path.
            this.fileName = logicalPath;
            this.requestId = requestId;
            this.device = info;
        }

        @Override
        public void run() {
            // Priority 10 is Android's background thread priority, so thumbnail sends yield to
            // foreground work.
            Process.setThreadPriority(10);
            client.sendThumbnailResult(device, requestId, storageType, fileName, this.localPath);
        }
    }
}
