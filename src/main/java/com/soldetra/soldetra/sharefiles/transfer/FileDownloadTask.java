/*
 * Downloads one file item from one device to a local save path and reports each outcome to a
 * handler as a message carrying the shared TransferInfo. run starts the download. Codes 300 to 306
 * and 601 end it with an error, while other failures hand control to a RetryController that calls
 * tryDownload again and, when retrying gives up, onError. On success the item is marked state 8
 * with its saved path and stored in the database, and message 100 is posted; progress posts 102,
 * cancellation 109 and errors 101.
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
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.io.File;

/**
 * Transfer task for downloading a file from a remote device.
 *
 * <p>Provides automatic retry with network state monitoring via {@link RetryController}.</p>
 */
public class FileDownloadTask implements TransferCallback, RetryController.RetryErrorListener {

    private CloudTransferClient server;
    private DeviceInfo device;
    private FileTransferItem item;
    private String title;
    private String savePath;
    private Handler mHandler;
    private TransferInfo transferInfo;
    private RetryController retryController;
    private CancelToken cancelToken;

    public FileDownloadTask(Handler handler, DeviceInfo device, FileTransferItem item, String savePath) {
        mHandler = handler;
        server = CloudTransferClient.getInstance();
        this.device = device;
        this.item = item;
        title = item.getTitle();
        this.savePath = savePath;
        transferInfo = TransferInfo.create(device, item.getTargetDevice().toString(), item.getTotalBytes());
        retryController = new RetryController();
        retryController.init();
        // The retry listener is this task, so retryWithDelay calls back tryDownload and onError
        // here.
        retryController.setRetryListener(this);
        cancelToken = new CancelToken();
        cancelToken.setStartTime(System.currentTimeMillis());
    }

    @Override
    public void run() {
        startDownload();
    }

    private void startDownload() {
        server.downloadFile(device, cancelToken, item, title, savePath,
                new ShareServerClient.FileTransferCallback() {
                    @Override
                    public void onProgress(long transferred) {
                        FileDownloadTask.this.onProgress(transferred);
                    }

                    @Override
                    public void onSuccess(File result) {
                        receiveFile(result);
                    }

                    public void receiveFile(File result) {
                        onFileReceived(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Codes for which shouldRetry is false skip retries and go straight to
                        // notifyError unless the task was cancelled.
                        if (shouldRetry(code)) {
                            if (cancelToken.isCanceled()) {
                                onCancelled();
                            } else if (retryController.isRetryCountZero()) {
                                retryController.setErrorCode(code);
                                retryController.retryWithDelay();
                            }
                        } else if (cancelToken.isCanceled()) {
                            onCancelled();
                        } else {
                            notifyError(code);
                        }
                    }
                });
    }

    private void onProgress(long progress) {
        // Progress is dropped once cancelled so no update follows the cancel message.
        if (cancelToken.isCanceled()) {
            return;
        }
        transferInfo.setTransferredBytes(progress);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 102;
        mHandler.sendMessage(msg);
    }

    private void onFileReceived(File result) {
        String resultId = result != null ? result.getPath() : "";

        // State 8 and the saved path are set on the item before updateMessageFromEntity stores it,
        // so the stored row holds the final path.
        item.setState(8);
        item.setNote(resultId);
        U9File file = result != null ? new U9File(result.getPath()) : null;
        // Only a result that is an existing regular file is added to recent files, with type 4; a
        // null result leaves an empty save path.
        if (file != null && file.isFile()) {
            DbManager.getInstance().saveRecentFile(file, 4);
        }
        DbManager.getInstance().updateMessageFromEntity(item);

        transferInfo.setSavePath(resultId);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 100;
        mHandler.sendMessage(msg);
    }

    private void onCancelled() {
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 109;
        mHandler.sendMessage(msg);
    }

    private void notifyError(int code) {
        int errorCode;
        // Worked mapping: 303 gives 11, 12 stays 12, and an unlisted code such as 500 gives 9. The
        // status row is keyed by the item's target, device id and timestamp.
        if (code == 300
                || code == 306
                || code == 601
                || code == 11
                || code == 302
                || code == 303
                || code == 304) {
            errorCode = 11;
        } else if (code == 12) {
            errorCode = 12;
        } else {
            errorCode = 9;
        }

        DbManager.getInstance().updateMessageStatusByKey(
                item.getTargetDevice().toString(), item.getDeviceId(), item.getTimestamp(), errorCode);
        transferInfo.setErrorCode(errorCode);
        Message msg = new Message();
        msg.obj = transferInfo;
        msg.what = 101;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean matchesDevice(String key, String toid) {
        return TextUtils.equals(item.getTargetDevice().toString(), toid);
    }

    @Override
    public boolean cancel(@Nullable String key) {
        // The key is ignored, so any cancel stops the whole download; the token is cancelled
        // before releaseUser so callbacks that follow see isCanceled.
        retryController.setCancelled(true);
        long time = cancelToken.getStartTime();
        cancelToken.cancel();
        server.releaseUser(time);
        return true;
    }

    @Override
    public boolean tryDownload() {
        // Called from RetryController's loop; returns true only if progress or success arrived
        // before downloadFile returned, which ends the loop.
        final boolean[] receiveflag = {false};
        server.downloadFile(device, cancelToken, item, title, savePath,
                new ShareServerClient.FileTransferCallback() {
                    @Override
                    public void onProgress(long transferred) {
                        // Only the first progress of an attempt resets the retry state; later
                        // updates skip the repeated reset.
                        if (!receiveflag[0]) {
                            retryController.reset();
                        }
                        receiveflag[0] = true;
                        FileDownloadTask.this.onProgress(transferred);
                    }

                    @Override
                    public void onSuccess(File result) {
                        receiveFile(result);
                    }

                    public void receiveFile(File result) {
                        receiveflag[0] = true;
                        retryController.reset();
                        onFileReceived(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (cancelToken.isCanceled()) {
                            onCancelled();
                        } else {
                            retryController.setErrorCode(code);
                            // An error after this attempt made progress, with the count cleared by
                            // that progress, starts a new delayed round; otherwise the flag is
                            // cleared so the attempt counts as failed in the running loop.
                            if (receiveflag[0] && retryController.isRetryCountZero()) {
                                retryController.retryWithDelay();
                            } else {
                                receiveflag[0] = false;
                            }
                        }
                    }
                });
        return receiveflag[0];
    }

    @Override
    public void onError(int code) {
        notifyError(code);
    }

    private boolean shouldRetry(int errorCode) {
        // Returns false for 300 to 306 and 601; for example 305 is final, while 11 or 500 are
        // retried.
        switch (errorCode) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 601:
                return false;
            default:
                return true;
        }
    }
}
