package com.soldetra.soldetra.sharefiles.transfer;

import android.support.annotation.Nullable;

/**
 * Runnable transfer task that can be matched and cancelled.
 */
public interface TransferCallback extends Runnable {

    /**
     * Check if the task matches the given device key and target (folder) ID.
     * @param key  device key
     * @param toid target folder ID
     * @return true if this task matches
     */
    boolean matchesDevice(String key, String toid);

    /**
     * Cancel the transfer task.
     * @param key cancellation key (may be null)
     * @return true if the task was cancelled
     */
    boolean cancel(@Nullable String key);
}
