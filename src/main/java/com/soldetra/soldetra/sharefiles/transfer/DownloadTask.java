/*
 * Sends one item to one device and reports each outcome to the handler as a Message code: 105
 * progress, 103 success, 104 failure, 109 cancelled, and 106 to ask the service to queue the
 * device for a later batch retry. A fresh send calls sendReadNotice; on success that calls
 * retryTransfer to upload, and that in turn calls deleteFiles. Other transfer types start at
 * queryStatus, which fetches the remote status and passes it to handleResult. A failed step goes
 * to RetryController, which calls back onRetryAction with that step's flag. Types 3 and 4 share a
 * semaphore with a batch waiter and release it once their first step settles.
 */
package com.soldetra.soldetra.sharefiles.transfer;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.entity.TransferInfo;
import com.soldetra.soldetra.sharefiles.entity.TransferRequest;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.server.ServerClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends TransferTask implements RetryController.RetryActionListener {
    /**
     * These constants are compared against transferType; MODE_DOWNLOAD is also the mode passed to
     * uploadFile after a successful read notice.
     */
    private final int MODE_INIT = 0;
    private final int MODE_DOWNLOAD = 1;
    private final int MODE_RESUME = MODE_DOWNLOAD + 1;
    private final int MODE_RETRY = MODE_RESUME + 1;
    /**
     * Its start time identifies this task's calls to cancelCall and also serves as the cancel
     * flag.
     */
    private final CancelToken cancelToken;
    private DeviceInfo device;
    private ServerClient server;
    private TransferInfo transfer;
    private Semaphore semaphore;
    private RetryController retryController;
    /**
     * Guards releasePermit so the type 4 path releases the shared semaphore at most once.
     */
    private boolean permitReleased;

    public DownloadTask(Handler handler, FileTransferItem entry, DeviceInfo device, Semaphore semaphore, int mode) {
        super(handler, entry, mode);
        server = ServerClient.getInstance();
        this.device = device;
        this.semaphore = semaphore;
        transfer = TransferInfo.create(device, entry.getTargetDevice().toString(), entry.getTotalBytes());
        retryController = new RetryController();
        retryController.init();
        retryController.setActionListener(this);
        cancelToken = new CancelToken();
        cancelToken.setStartTime(System.currentTimeMillis());
    }

    @Override
    protected void dispatch() {
        // Types 1 and 3 begin with a read notice; every other type, including 2 and 4, resumes
        // from the remote status.
        if (transferType == MODE_DOWNLOAD || transferType == MODE_RETRY) {
            sendReadNotice();
        } else {
            queryStatus();
        }
    }

    @Override
    protected boolean queryStatus() {
        boolean isSuccess = true;
        JSONObject statusObject;
        try {
            statusObject = server.fetchChecksum(device, item, cancelToken);
            // A null status and an IOException or JSONException all go to handleFailure and return
            // false.
            if (statusObject == null) {
                handleFailure();
                return false;
            }
            // Type 4 releases its batch permit as soon as a status arrives, before the result is
            // examined.
            if (transferType == 4) {
                releasePermit();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            handleFailure();
            return false;
        }
        try {
            int errorCode = statusObject.getInt("code");
            // Code 30000 is reported as error 1 without checking the file.
            if (errorCode == 30000) {
                notifyError(1);
            } else {
                int csVersion = statusObject.optInt("csVersion");
                long haveRead = statusObject.getLong("haveRead");
                String checkSum = statusObject.optString("checksum");
                String fPath = statusObject.optString("fpath");
                int status = verifyFile(csVersion, checkSum, fPath, item);
                handleResult(item, errorCode, fPath, status, haveRead);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleFailure();
        }
        // Once the fetch has succeeded this stays true, even if parsing the status fails later.
        return isSuccess;
    }

    private void handleFailure() {
        // In a type 4 batch, a non-local user whose device has a nonzero userId is queued for
        // retry through 106 instead of being reported as failed; in both cases the permit is then
        // released.
        if (transferType == 4) {
            if (!UserManager.getInstance().isLocalUser() && device.userId != 0) {
                sendDeviceMessage();
            } else {
                notifyError(1);
            }
            releasePermit();
        } else {
            retryController.setErrorCode(1);
            // A retry is scheduled only when the task is not cancelled and the controller's count
            // is zero; a cancelled task reports 109 instead.
            if (!cancelToken.isCanceled() && retryController.isRetryCountZero())
                retryController.retry(1);
            if (cancelToken.isCanceled()) {
                sendCancelled();
            }
        }
    }

    @Override
    protected boolean sendReadNotice() {
        // The array lets the callback write the result; the returned value reflects it only if the
        // callback ran before sendFileMessage returned.
        final boolean[] isSuccess = {false};
        server.sendFileMessage(item, cancelToken, device, new ShareServerClient.ResultCallback<FileTransferItem>() {
            @Override
            public void onSuccess(FileTransferItem no) {
                isSuccess[0] = true;
                retryController.reset();
                // A type 3 task releases the batch permit directly, on success here and on error
                // below.
                if (transferType == 3) {
                    semaphore.release();
                }
                retryTransfer(MODE_DOWNLOAD);
            }

            @Override
            public void onError(int errorCode, String msg) {
                retryController.setErrorCode(errorCode);
                if (transferType == 3) {
                    if (!UserManager.getInstance().isLocalUser() && device.userId != 0) {
                        sendDeviceMessage();
                    } else {
                        notifyError(errorCode);
                    }
                    semaphore.release();
                } else {
                    if (!cancelToken.isCanceled() && retryController.isRetryCountZero()) {
                        // Flag 0 makes onRetryAction send the read notice again.
                        retryController.retry(0);
                    }
                    if (cancelToken.isCanceled()) {
                        sendCancelled();
                    }
                }
                isSuccess[0] = false;
            }
        });
        return isSuccess[0];
    }

    @Override
    protected boolean retryTransfer(int mode) {
        final boolean[] isSuccess = {false};
        server.uploadFile(device, cancelToken, item, mode, new ShareServerClient.FileTransferCallback() {
            @Override
            public void onSuccess(File e) {
                isSuccess[0] = true;
                retryController.reset();
                deleteFiles();
            }

            @Override
            public void onProgress(long progress) {
                isSuccess[0] = true;
                retryController.reset();
                reportProgress(progress);
            }

            @Override
            public void onError(int errorCode, String msg) {
                isSuccess[0] = false;
                // Code 303 is reported as a failure at once, with no retry.
                if (errorCode == 303) {
                    notifyError(errorCode);
                } else {
                    retryController.setErrorCode(errorCode);
                    if (!cancelToken.isCanceled() && retryController.isRetryCountZero()) {
                        // Flag 2 resumes through queryStatus rather than repeating the upload
                        // directly.
                        retryController.retry(2);
                    }
                    if (cancelToken.isCanceled()) {
                        sendCancelled();
                    }
                }
            }
        });
        return isSuccess[0];
    }

    @Override
    protected boolean deleteFiles() {
        final boolean[] isSuccess = {false};
        server.notifyUploadSucceed(device, cancelToken, item, new ShareServerClient.ResultCallback<Boolean>() {


            @Override
            public void onSuccess(Boolean bool) {
                isSuccess[0] = true;
                // Success is reported with no file, so the stored save path is empty.
                reportDownloaded(null);
            }

            @Override
            public void onError(int errorCode, String msg) {
                isSuccess[0] = false;
                retryController.setErrorCode(errorCode);
                // A null tag ends the task as cancelled; otherwise flag 3 repeats this step.
                if (item.getTag() != null && retryController.isRetryCountZero())
                    retryController.retry(3);
                if (item.getTag() == null) {
                    sendCancelled();
                }
            }
        });
        return isSuccess[0];
    }

    @Override
    protected boolean matchesDevice(String id, String entryId) {
        // Both comparisons use TextUtils.equals, so two nulls count as equal instead of throwing.
        return TextUtils.equals(TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId), id)
                && TextUtils.equals(entryId, item.getTargetDevice().toString());
    }

    @Override
    protected boolean cancel(@Nullable String id) {
        // The id is ignored and the task always cancels itself. cancelCall must receive the start
        // time before cancelToken.cancel overwrites it with -1.
        retryController.setCancelled(true);
        server.cancelCall(cancelToken.getStartTime());
        cancelToken.cancel();
        return true;
    }

    /**
     * The flag together with synchronized makes any second call a no-op, e.g. when handleFailure
     * runs after a status that failed to parse.
     */
    private synchronized void releasePermit() {
        if (!permitReleased) {
            permitReleased = true;
            semaphore.release();
        }
    }

    private void sendDeviceMessage() {
        TransferRequest info = new TransferRequest(device, item);

        // Message 106 asks the service to queue this device under the item for a multi-device
        // retry.
        Message msg = mHandler.obtainMessage(106, info);
        msg.sendToTarget();
    }

    @Override
    public boolean onRetryAction(int retryFlag) {
        boolean result = false;
        // Flags 1 and 2 both repeat the status query; an unknown flag returns false.
        switch (retryFlag) {
            case 0:
                result = sendReadNotice();
                break;
            case 1:
                result = queryStatus();
                break;
            case 2:
                result = queryStatus();
                break;
            case 3:
                result = deleteFiles();
                break;
        }
        return result;
    }

    @Override
    public void onError(int errorCode) {
        notifyError(errorCode);
    }

    private void reportProgress(long progress) {
        // No progress is posted after cancellation.
        if (cancelToken.isCanceled())
            return;
        transfer.setTransferredBytes(progress);
        Message msg = new Message();
        msg.obj = transfer;
        msg.what = 105;
        mHandler.sendMessage(msg);
    }

    private void reportDownloaded(File file) {
        // Status 1 is stored for this item and device before success is posted.
        DbManager.getInstance().updateMessageStatusByKey(item.getTargetDevice().toString(), device.deviceId.toString(), device.userId, 1);
        String filePath = file != null ? file.getPath() : "";
        transfer.setSavePath(filePath);
        Message msg = new Message();
        msg.obj = transfer;
        msg.what = 103;
        mHandler.sendMessage(msg);
    }

    private void notifyError(int errorCode) {
        // The mapped code is both stored in the database and sent with the 104 message.
        errorCode = mapErrorCode(errorCode);
        DbManager.getInstance().updateMessageStatusByKey(item.getTargetDevice().toString(), device.deviceId.toString(), device.userId, errorCode);
        transfer.setErrorCode(errorCode);

        Message msg = new Message();
        msg.obj = transfer;
        msg.what = 104;
        mHandler.sendMessage(msg);
    }

    private void sendCancelled() {
        Message msg = new Message();
        msg.obj = transfer;
        msg.what = 109;
        mHandler.sendMessage(msg);
    }

}
