package com.soldetra.soldetra.sharefiles.transfer;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.utils.FileSignatures;

import java.io.File;
import java.util.List;

/**
 * Abstract base class for file transfer tasks.
 *
 * <p>Provides shared utilities for verification, error handling, and file
 * indexing.</p>
 */
public abstract class TransferTask {

    /** Handler for dispatching transfer result messages to the UI thread */
    protected Handler mHandler;

    /** The file transfer item being processed */
    protected FileTransferItem item;

    /** Transfer type; types 1 and 3 start with a read notice */
    protected int transferType;

    public TransferTask(Handler handler, FileTransferItem item, int transferType) {
        this.mHandler = handler;
        this.item = item;
        this.transferType = transferType;
    }

    /**
     * Dispatch the initial transfer action.
     * Sends a read notice for transfer types 1 and 3, otherwise queries the status.
     */
    protected abstract void dispatch();

    /**
     * Query the checksum/status of the file or directory from the remote device.
     * @return true if the query succeeded
     */
    protected abstract boolean queryStatus();

    /**
     * Send a read notice to the remote device.
     * @return true if the notice was sent successfully
     */
    protected abstract boolean sendReadNotice();

    /**
     * Send the final request that completes the transfer with the remote devices.
     * @return true if the request was sent successfully
     */
    protected abstract boolean deleteFiles();

    /**
     * Start the file transfer.
     * @param retryType result of {@link #verifyFile}, or 1 after a read notice
     * @return true if the transfer succeeded
     */
    protected abstract boolean retryTransfer(int retryType);

    /**
     * Check if the transfer task matches the given device key and target (folder) ID.
     * @param key  the device key
     * @param toid the target folder ID
     * @return true if the key matches
     */
    protected abstract boolean matchesDevice(String key, String toid);

    /**
     * Cancel the transfer task.
     * @param key the cancellation key (may be null for global cancel)
     * @return true if the task was cancelled
     */
    protected abstract boolean cancel(@Nullable String key);

    /**
     * Verify file checksum against expected value.
     * @param checksumType hash algorithm type (csVersion)
     * @param checksum     expected hash value
     * @param fpath        remote file path
     * @param item         the file transfer item
     * @return 1 if the checksum matches, 0 otherwise
     */
    protected int verifyFile(int checksumType, String checksum, String fpath, FileTransferItem item) {
        boolean matched;
        // For type 100 the checksum is checked against fpath resolved under the note path. For
        // other types it is checked against the note path itself.
        if (item.getFileType() == 100) {
            matched = FileSignatures.checkSignature(
                    checksum, checksumType, item.getNote() + File.separator + fpath);
        } else {
            matched = FileSignatures.checkSignature(
                    checksum, checksumType, item.getNote());
        }
        return matched ? 1 : 0;
    }

    /**
     * Handle transfer result after checksum verification.
     *
     * <ul>
     *   <li>0 or 301 - continue the transfer from the reported file</li>
     *   <li>300, 302 or 303 - restart with a read notice</li>
     *   <li>304, 305 or 307 - complete the transfer</li>
     * </ul>
     *
     * @param item          the file transfer item
     * @param code          result code from remote device
     * @param fpath         remote file path
     * @param existingState result of {@link #verifyFile}
     * @param completeTime  amount already read by the remote device
     */
    protected void handleResult(FileTransferItem item, int code, String fpath, int existingState, long completeTime) {
        // Any code not listed below is ignored, and no further request is sent for this item.
        switch (code) {
            case 0:
            case 301:
                // The retry count field stores the index of the entry to resume from, and
                // completeTime stores the amount the remote side has already read.
                item.setRetryCount(findFileIndex(fpath, item));
                item.setCompleteTime(completeTime);
                retryTransfer(existingState);
                return;
            case 300:
            case 302:
            case 303:
                // Both values go back to 0 so the restart begins with the first entry and nothing
                // marked as read.
                item.setRetryCount(0);
                item.setCompleteTime(0L);
                sendReadNotice();
                return;
            case 304:
            case 305:
            case 307:
                deleteFiles();
                return;
            default:
                return;
        }
    }

    /**
     * Find the index of a file within a directory item by path.
     * @param fpath remote file path
     * @param item  directory transfer item
     * @return index, or 0 if not found
     */
    private int findFileIndex(String fpath, FileTransferItem item) {
        // Only types 100 and 102 carry entries. Any other type resolves to index 0.
        if (item.getFileType() == 100 || item.getFileType() == 102) {
            List<FileTransferItem.FileEntry> mf = item.getEntries();
            if (mf == null) {
                return 0;
            }
            for (int i = 0; i < mf.size(); i++) {
                if (TextUtils.equals(fpath, mf.get(i).getPath())) {
                    // The first entry with an equal path wins. A null fpath matches only an entry
                    // with a null path.
                    return i;
                }
            }
        }
        // An unknown path also gives 0, so the transfer resumes from the first entry.
        return 0;
    }

    /**
     * Map remote error codes to local error codes.
     * @param code remote error code
     * @return local error code
     */
    protected int mapErrorCode(int code) {
        // Only 303 maps to 12. Code 1 and every other code map to 2.
        switch (code) {
            case 1:
                return 2;
            case 303:
                return 12;
            default:
                return 2;
        }
    }
}
