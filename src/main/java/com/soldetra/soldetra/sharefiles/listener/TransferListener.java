/*
 * Callback interface reporting a transfer's progress and its succeeded, failed or cancelled
 * outcome, each with its TransferInfo.
 */
package com.soldetra.soldetra.sharefiles.listener;

import com.soldetra.soldetra.sharefiles.entity.TransferInfo;

public interface TransferListener {

    public void onProgressUpdate(TransferInfo transferInfo);

    public void onSucceeded(TransferInfo transferInfo);

    public void onFailed(TransferInfo transferInfo);

    public void onCancelled(TransferInfo transferInfo);
}
