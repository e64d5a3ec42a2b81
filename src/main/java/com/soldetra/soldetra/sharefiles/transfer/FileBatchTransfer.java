/*
 * Sends one file item to a group of devices as a chain of server calls, each started from the
 * success callback of the one before. Transfer types 1 and 3 begin with a read notice and then an
 * upload with retry type 1. Other types begin with a checksum query whose reply handleResult
 * routes to an upload, a new read notice or the final step. The final step marks each device's
 * message status 1 in the database and posts message 103. Failures go through one RetryController,
 * which calls back onRetryAction with a step number, or onError to post message 104.
 */
package com.soldetra.soldetra.sharefiles.transfer;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.CloudTransferClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.sharefiles.entity.TransferInfo;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileBatchTransfer extends TransferTask implements RetryController.RetryActionListener {

    /**
     * Devices receiving this item; addDevice and cancel change it, and matchesDevice and the
     * database updates walk it.
     */
    private ArrayList<DeviceInfo> devices;
    /**
     * Sent to the handler as msg.obj with progress, save path or error code; its device keys are
     * kept in step with devices.
     */
    private TransferInfo transferInfo;
    private CloudTransferClient server;
    private final RetryController retryController;
    /**
     * Shared by every server call of this task; its start time, set in the constructor, is passed
     * to releaseUser on a full cancel.
     */
    private final CancelToken cancelToken;

    public FileBatchTransfer(Handler handler, FileTransferItem item, ArrayList<DeviceInfo> devices, int transferType) {
        super(handler, item, transferType);
        this.server = CloudTransferClient.getInstance();
        this.devices = devices;
        this.transferInfo = TransferInfo.create(devices, item.getTargetDevice().toString(), item.getTotalBytes());
        retryController = new RetryController();
        // init records the current network type and hotspot state as the baseline that later
        // retries compare against.
        retryController.init();
        retryController.setActionListener(this);
        cancelToken = new CancelToken();
        cancelToken.setStartTime(System.currentTimeMillis());
    }

    @Override
    protected void dispatch() {
        if (transferType == 1 || transferType == 3) {
            sendReadNotice();
        } else {
            queryStatus();
        }
    }

    @Override
    protected boolean queryStatus() {
        // The one-element array lets the callback set the flag; true is returned only if a success
        // callback ran before askChecksum returned, which the retry loop reads as a successful
        // attempt.
        final boolean[] receiveflag = {false};
        server.askChecksum(item, cancelToken, new CloudTransferClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleChecksum((JSONObject) result);
            }

            public void handleChecksum(JSONObject checksumInfo) {
                receiveflag[0] = true;
                // Resetting clears the error code and retry count so a later failure can start a
                // fresh retry round.
                retryController.reset();
                int code = checksumInfo.optInt("code");
                String checksum = checksumInfo.optString("checksum");
                int csVersion = checksumInfo.optInt("csVersion");
                String fpath = checksumInfo.optString("fpath");
                long completeTime = checksumInfo.optLong("haveRead");

                // verifyFile yields 1 when the local signature matches the reported checksum, else
                // 0; for reply code 0 or 301 that value becomes the upload's retry type.
                int result = verifyFile(csVersion, checksum, fpath, item);
                handleResult(item, code, fpath, result, completeTime);
            }

            @Override
            public void onFailure(int code, String msg) {
                receiveflag[0] = false;
                if (cancelToken.isCanceled()) {
                    onCancelled();
                } else if (retryController.isRetryCountZero()) {
                    retryController.setErrorCode(code);
                    retryController.retry(1);
                }
            }
        });
        return receiveflag[0];
    }

    @Override
    protected boolean sendReadNotice() {
        final boolean[] receiveflag = {false};
        server.reportFileInfo(item, cancelToken, new CloudTransferClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onNoticeSent((Boolean) result);
            }

            public void onNoticeSent(Boolean success) {
                receiveflag[0] = true;
                retryController.reset();
                // After a read notice the upload always starts with retry type 1, whatever the
                // notice result was.
                retryTransfer(1);
            }

            @Override
            public void onFailure(int code, String msg) {
                receiveflag[0] = false;
                if (cancelToken.isCanceled()) {
                    onCancelled();
                } else {
                    if (retryController.isRetryCountZero()) {
                        retryController.setErrorCode(code);
                        // Action 0 sends the read notice again.
                        retryController.retry(0);
                    }
                }
            }
        });
        return receiveflag[0];
    }

    @Override
    protected boolean retryTransfer(int retryType) {
        final boolean[] receiveflag = {false};
        server.uploadFile(item, cancelToken, retryType, new ShareServerClient.FileTransferCallback() {
            @Override
            public void onSuccess(File result) {
                onTransferred(result);
            }

            @Override
            public void onProgress(long transferred) {
                receiveflag[0] = true;
                retryController.reset();
                // Progress counts as a successful attempt and resets the retry state before
                // message 105 is posted.
                FileBatchTransfer.this.onProgress(transferred);
            }

            public void onTransferred(File result) {
                receiveflag[0] = true;
                retryController.reset();
                // A finished upload leads to the final step that notifies every device.
                deleteFiles();
            }

            @Override
            public void onError(int code, String msg) {
                receiveflag[0] = false;
                // Code 303 ends the task at once without retries; mapErrorCode turns it into local
                // code 12.
                if (code == 303) {
                    notifyError(code);
                } else {
                    retryController.setErrorCode(code);
                    if (!cancelToken.isCanceled() && retryController.isRetryCountZero()) {
                        // Action 2 retries by querying the status again rather than repeating the
                        // upload, so the next step is chosen from the checksum reply.
                        retryController.retry(2);
                    }
                    if (cancelToken.isCanceled()) {
                        onCancelled();
                    }
                }
            }
        });
        return receiveflag[0];
    }

    @Override
    protected boolean deleteFiles() {
        final boolean[] receiveflag = {false};
        String toId = item.getTargetDevice().toString();
        server.sendFileMessageMultiple(devices, cancelToken, toId, new ShareServerClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onDeleted((Boolean) result);
            }

            public void onDeleted(Boolean success) {
                receiveflag[0] = true;
                retryController.reset();
                // No local file results from sending, so message 103 carries an empty save path.
                onFileReceived(null);
            }

            @Override
            public void onError(int code, String msg) {
                receiveflag[0] = false;
                retryController.setErrorCode(code);
                if (!cancelToken.isCanceled()) {
                    if (retryController.isRetryCountZero()) {
                        // Action 3 repeats the final step.
                        retryController.retry(3);
                    }
                }
                if (cancelToken.isCanceled()) {
                    onCancelled();
                }
            }
        });
        return receiveflag[0];
    }

    private void onProgress(long transferred) {
        // Progress is dropped once cancelled so no update follows the cancel message.
        if (cancelToken.isCanceled()) {
            return;
        }
        transferInfo.setTransferredBytes(transferred);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 105;
        mHandler.sendMessage(msg);
    }

    private void onCancelled() {
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 109;
        mHandler.sendMessage(msg);
    }

    private void onFileReceived(File result) {
        // Status 1 is written under the target, device id and user id of every device still in the
        // list.
        for (DeviceInfo device : devices) {
            DbManager.getInstance().updateMessageStatusByKey(
                    item.getTargetDevice().toString(),
                    device.deviceId.toString(), device.userId, 1);
        }

        String resultId = result != null ? result.getPath() : "";
        transferInfo.setSavePath(resultId);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 103;
        mHandler.sendMessage(msg);
    }

    private void notifyError(int code) {
        // mapErrorCode gives 12 for 303 and 2 for any other code; the same value is stored for
        // each device and sent with message 104.
        int errorCode = mapErrorCode(code);
        for (DeviceInfo device : devices) {
            DbManager.getInstance().updateMessageStatusByKey(
                    item.getTargetDevice().toString(),
                    device.deviceId.toString(), device.userId, errorCode);
        }
        transferInfo.setErrorCode(errorCode);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 104;
        mHandler.sendMessage(msg);
    }

    @Override
    protected boolean matchesDevice(String key, String toid) {
        // True only when some device's built key equals key and the item's target equals toid; a
        // key that matches no device gives false whatever toid is.
        for (DeviceInfo device : devices) {
            String deviceInfoKey = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
            if (TextUtils.equals(deviceInfoKey, key)) {
                return TextUtils.equals(item.getTargetDevice().toString(), toid);
            }
        }
        return false;
    }

    @Override
    protected boolean cancel(@Nullable String key) {
        // A null key, or a list of at most one device, cancels the whole task: retries stop, the
        // server user is released with the start time, and the token is cancelled so later
        // callbacks see isCanceled.
        if (key == null || devices == null || devices.size() <= 1) {
            retryController.setCancelled(true);
            long startTime = cancelToken.getStartTime();
            server.releaseUser(startTime);
            cancelToken.cancel();
            return true;
        }

        for (DeviceInfo device : devices) {
            String deviceInfoKey = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
            if (TextUtils.equals(deviceInfoKey, key)) {
                // Returning right after remove keeps the for-each from advancing over the changed
                // list. With several devices only the matching one is dropped and the transfer
                // goes on for the rest; an unknown key still returns true.
                devices.remove(device);
                transferInfo.removeDevice(deviceInfoKey);
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean onRetryAction(int action) {
        // Maps retry actions back to steps: 0 read notice, 1 and 2 status query, 3 final step. The
        // result tells RetryController whether the attempt succeeded.
        switch (action) {
            case 0:
                return sendReadNotice();
            case 1:
                return queryStatus();
            case 2:
                return queryStatus();
            case 3:
                return deleteFiles();
            default:
                return false;
        }
    }

    @Override
    public void onError(int code) {
        notifyError(code);
    }

    public boolean addDevice(DeviceInfo device, String toId) {
        // A device joins only when toId names the item's target, and its key is added to
        // transferInfo as well.
        if (item.getTargetDevice().toString().equals(toId)) {
            devices.add(device);
            String key = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
            transferInfo.addDevice(key);
            return true;
        }
        return false;
    }
}
