/*
 * Runnable kept in the service's task list that builds its real transfer only when it runs: a
 * DownloadTask for a single-file send, otherwise a FileBatchTransfer over the device list.
 * Matching, cancelling and adding devices all forward to that delegate, so before run they return
 * false and do nothing.
 */
package com.soldetra.soldetra.sharefiles.transfer;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class TransferRunner implements TransferCallback {
    private Handler mHandler;
    private FileTransferItem entry;
    private ArrayList<DeviceInfo> devices;
    private DeviceInfo device;
    private boolean singleFile;
    private Semaphore semaphore;
    private int mode;
    /**
     * It is volatile because run sets it on an executor thread while other threads read it;
     * matchesDevice and cancel each read it once into a local before testing it.
     */
    private volatile TransferTask delegate;

    public TransferRunner(Handler handler, FileTransferItem entry, DeviceInfo device, boolean singleFile, int mode) {
        this(handler, entry, null, device, singleFile, null, mode);
    }

    public TransferRunner(Handler handler, FileTransferItem entry, ArrayList<DeviceInfo> devices, int mode) {
        this(handler, entry, devices, null, false, null, mode);
    }

    public TransferRunner(Handler handler, FileTransferItem entry, DeviceInfo device, boolean singleFile, Semaphore semaphore, int mode) {
        this(handler, entry, null, device, singleFile, semaphore, mode);
    }

    private TransferRunner(Handler handler, FileTransferItem entry, ArrayList<DeviceInfo> list, DeviceInfo device, boolean singleFile, Semaphore semaphore, int mode) {
        this.semaphore = semaphore;
        mHandler = handler;
        this.entry = entry;
        this.device = device;
        this.singleFile = singleFile;
        this.mode = mode;
        devices = list;
    }

    public boolean tryAddDevice(DeviceInfo device, String id) {
        // Returns true only when the delegate is a batch transfer that accepts the device for this
        // entry id.
        return delegate instanceof FileBatchTransfer && ((FileBatchTransfer) delegate).addDevice(device, id);
    }

    @Override
    public void run() {
        if (singleFile) {
            delegate = new DownloadTask(mHandler, entry, device, semaphore, mode);
        } else {
            // A lone device is wrapped in a new list so the batch transfer always receives a list.
            if (device != null) {
                devices = new ArrayList<>();
                devices.add(device);
            }
            delegate = new FileBatchTransfer(mHandler, entry, devices, mode);
        }
        delegate.dispatch();
    }

    @Override
    public boolean matchesDevice(String id, String entryId) {
        TransferTask task = delegate;
        return task != null && task.matchesDevice(id, entryId);
    }

    @Override
    public boolean cancel(@Nullable String id) {
        TransferTask task = delegate;
        return task != null && task.cancel(id);
    }
}
