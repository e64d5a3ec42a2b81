package com.soldetra.soldetra.sharefiles.listener;

import com.soldetra.soldetra.sharefiles.entity.TransferInfo;

/**
 * Callbacks for the stages of one transfer, each given that transfer's TransferInfo.
 */
public interface TransferListener {

    public void onStart(TransferInfo transferInfo);

    public void onProgress(TransferInfo transferInfo);

    public void onComplete(TransferInfo transferInfo);

    public void onError(TransferInfo transferInfo);
}
