/*
 * Blocks on an executor thread until the shared semaphore hands out a permit, then posts the given
 * message code with the item to the handler. In the batch flow the permit appears only after every
 * per-device task has released once, so the message marks that phase as done.
 */
package com.soldetra.soldetra.sharefiles.transfer;

import android.os.Handler;

import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.util.concurrent.Semaphore;

public class SemaphoreWaiter implements Runnable {
    private Semaphore semaphore;
    private Handler mHandler;
    private FileTransferItem entry;
    private int messageWhat;

    public SemaphoreWaiter(Handler handler, int what, FileTransferItem m, Semaphore semaphore) {
        this.semaphore = semaphore;
        mHandler = handler;
        entry = m;
        messageWhat = what;
    }

    @Override
    public void run() {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // An interrupt ends the wait without posting the message.
            Thread.currentThread().interrupt();
            return;
        }

        mHandler.obtainMessage(messageWhat, entry).sendToTarget();
    }
}
