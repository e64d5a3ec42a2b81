/*
 * Callbacks that report transfer progress, failure codes and cancellation, and that choose and
 * check paths.
 */
package com.soldetra.soldetra.ui.wirelessdisk.transfer;

public interface TransferListener {
    void onProgress(long sent, long total);

    void onFailed(int errorCode);

    void onCancel();

    void onPathSelected(String path);

    boolean acceptPath(String path);
}
