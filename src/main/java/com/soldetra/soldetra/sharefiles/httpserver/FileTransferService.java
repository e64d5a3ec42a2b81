/*
 * Runs file transfers to other devices on a thread pool and hands the service object to callers
 * through LocalBinder.getService. The send, retry, resend and download methods each add a runnable
 * to tasks before handing it to the executor, so the cancel and lookup methods can find it. Tasks
 * report back by posting Message codes to ServiceHandler, which runs on the main looper. There,
 * finished tasks are removed and devices asking for a later retry (106) are queued. When a batch's
 * semaphore waiter fires (107 or 108), the queued devices are restarted as one multi-device
 * transfer. Progress and results reach listener only for the device chosen by bindDevice.
 */
package com.soldetra.soldetra.sharefiles.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.soldetra.soldetra.sharefiles.entity.TransferInfo;
import com.soldetra.soldetra.sharefiles.entity.TransferRequest;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.listener.TransferListener;
import com.soldetra.soldetra.sharefiles.model.FileTransferConnection;
import com.soldetra.soldetra.sharefiles.transfer.FileDownloadTask;
import com.soldetra.soldetra.sharefiles.transfer.SemaphoreWaiter;
import com.soldetra.soldetra.sharefiles.transfer.TransferCallback;
import com.soldetra.soldetra.sharefiles.transfer.TransferRunner;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class FileTransferService extends Service {
    /**
     * Together with listener this is set by bindDevice; while either is null, dispatchTransfer
     * forwards nothing to the listener.
     */
    private DeviceInfo currentDevice;
    private TransferListener listener;
    /**
     * Holds each started runnable until a terminal message (100, 101, 103, 104, 109) or a 106
     * queue request removes it; every lookup searches it in insertion order.
     */
    private ArrayList<TransferCallback> tasks;
    /**
     * Devices waiting for a later multi-device retry, keyed by the item's target-device string;
     * 106 messages fill it and flushPending drains it.
     */
    private ArrayMap<String, ArrayList<DeviceInfo>> pendingByDevice;
    private FileTransferConnection callback;
    private ExecutorService executor;
    private ServiceHandler handler;
    @Override
    public void onCreate() {
        super.onCreate();
        tasks = new ArrayList<>();
        pendingByDevice = new ArrayMap<>();
        // The pool is sized at twice the processor count, e.g. 8 threads on 4 cores; each batch's
        // waiter also holds one of these threads while it blocks.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        // The handler is built here on the main thread, so the messages it handles run on the main
        // looper.
        handler = new ServiceHandler(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        // Tasks are cancelled before shutdownNow interrupts the pool, so their cancel tokens and
        // retry controllers are already marked when the threads stop.
        cancelAll();
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Stores a connection only while none is held, so once one is set, later calls change nothing.
     */
    public void setConnection(FileTransferConnection callback) {
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    public void bindDevice(DeviceInfo device, TransferListener listener) {
        currentDevice = device;
        this.listener = listener;
    }

    public void sendFile(FileTransferItem entry, DeviceInfo device, boolean singleFile) {
        // Mode 1 single send. The runnable joins tasks at once, but its delegate exists only after
        // run starts, so an immediate cancelTransfer finds no match.
        TransferRunner task = new TransferRunner(handler, entry, device, singleFile, 1);
        tasks.add(task);
        executor.execute(task);
    }

    public void retryFile(FileTransferItem entry, DeviceInfo device, boolean singleFile) {
        // The item's target-device string is the entry key used by every task lookup.
        String entryId = entry.getTargetDevice().toString();
        if (singleFile) {
            startRetry(entry, device, singleFile);
        } else {
            // For a multi-file retry, an existing batch transfer for this entry that accepts the
            // device takes it over; a new mode 2 runnable starts only when none does.
            if (!isRunningFor(device, entryId)) {
                startRetry(entry, device, singleFile);
            }
        }
    }

    private void startRetry(FileTransferItem entry, DeviceInfo device, boolean singleFile) {
        final TransferRunner task = new TransferRunner(handler, entry, device, singleFile, 2);
        tasks.add(task);
        executor.execute(task);
    }

    public void sendToDevices(FileTransferItem entry, List<DeviceInfo> devices) {
        // Mode 3 runs one runnable per device with a shared semaphore; devices they queue are
        // resent in mode 1 once all have reported.
        startBatch(entry, devices, 3);
    }

    public void resendToDevices(FileTransferItem entry, ArrayList<DeviceInfo> devices, boolean singleFile) {
        if (singleFile) {
            // A single-file resend runs per device in mode 4 and later flushes queued devices in
            // mode 2; otherwise one mode 2 runnable covers the whole list.
            startBatch(entry, devices, 4);
        } else {
            startMultiTransfer(entry, devices, 2);
        }
    }

    public void downloadFile(DeviceInfo device, FileTransferItem entry, String path) {
        FileDownloadTask task = new FileDownloadTask(handler, device, entry, path);
        tasks.add(task);
        executor.execute(task);
    }

    public void cancelTransfer(DeviceInfo device, String id) {
        // Task ids combine the device id string and userId through TransferInfo.buildDeviceId.
        String deviceId = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
        for (TransferCallback task : tasks) {
            if (task.matchesDevice(deviceId, id)) {
                task.cancel(deviceId);
                // Only the first task matching both the device and the entry is cancelled.
                break;
            }
        }
    }

    public void cancelDevice(DeviceInfo device) {
        String deviceId = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
        for (TransferCallback task : tasks) {
            // No match test is made here; each task receives the device id and decides for itself.
            task.cancel(deviceId);
        }
    }

    public void cancelAll() {
        for (TransferCallback task : tasks) {
            task.cancel(null);
        }
    }

    public boolean isTransferring(FileTransferItem msg) {
        // Returns false when no device is bound; otherwise returns true if any task matches the
        // bound device and the message's target.
        return currentDevice != null && hasTaskFor(currentDevice.deviceId.toString(), currentDevice.userId, msg.getTargetDevice().toString());
    }

    private void startBatch(FileTransferItem entry, List<DeviceInfo> devices, int mode) {
        // The waiter gets its permit only after every task has released once.
        int total = 1 - devices.size();
        Semaphore semaphore = new Semaphore(total);
        for (int i = 0; i < devices.size(); i++) {
            TransferRunner task = new TransferRunner(handler, entry, devices.get(i), true, semaphore, mode);
            tasks.add(task);
            executor.execute(task);
        }
        // Mode 3 ends with 107, which flushes in mode 1; any other mode ends with 108, which
        // flushes in mode 2.
        int messageId = mode == 3 ? 107 : 108;
        SemaphoreWaiter waiter = new SemaphoreWaiter(handler, messageId, entry, semaphore);
        executor.execute(waiter);
    }

    private boolean isRunningFor(DeviceInfo device, String entryId) {
        for (TransferCallback task : tasks) {
            if (task instanceof TransferRunner) {
                // tryAddDevice returns true only when the runnable's delegate is a batch transfer
                // that accepted the device.
                if (((TransferRunner) task).tryAddDevice(device, entryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startMultiTransfer(FileTransferItem entry, ArrayList<DeviceInfo> list, int mode) {
        TransferRunner task = new TransferRunner(handler, entry, list, mode);
        tasks.add(task);
        executor.execute(task);
    }

    private void addPendingDevice(TransferRequest info) {
        FileTransferItem entry = info.getItem();
        DeviceInfo device = info.getDevice();
        String entryId = entry.getTargetDevice().toString();
        // A list is created on first use for each entry, and the same device can be added to it
        // more than once.
        ArrayList<DeviceInfo> pendingQueue = pendingByDevice.get(entryId);
        if (pendingQueue == null) {
            pendingQueue = new ArrayList<>();
            pendingByDevice.put(entryId, pendingQueue);
        }
        pendingQueue.add(device);
        String deviceId = TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId);
        // The device's runnable is dropped from tasks so later lookups stop matching it; its
        // queued retry will run as a new runnable.
        removeTask(tasks, deviceId, entryId);
    }

    private void flushPending(FileTransferItem entry, int mode) {
        String entryId = entry.getTargetDevice().toString();
        ArrayList<DeviceInfo> pendingQueue = pendingByDevice.get(entryId);
        if (pendingQueue != null) {
            // The queued list is handed to the new runnable and then unmapped, so later 106
            // messages start a fresh list.
            startMultiTransfer(entry, pendingQueue, mode);
            pendingByDevice.remove(entryId);
        }
    }

    private boolean hasTaskFor(String ip, long code, String entryId) {
        String deviceId = TransferInfo.buildDeviceId(ip, code);
        for (TransferCallback task : tasks) {
            if (task.matchesDevice(deviceId, entryId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * A single device id removes that device's runnable; otherwise the set's ids are tried in
     * order and removal stops after the first one found.
     */
    private void handleTransferDone(TransferInfo info) {
        Set<String> set = info.getDeviceIds();
        String deviceId = info.getDeviceId();
        if (deviceId != null) {
            removeTask(tasks, deviceId, info.getFileId());
        } else if (set != null) {
            for (String id : set) {
                if (removeTask(tasks, id, info.getFileId())) {
                    break;
                }
            }
        }
    }

    private boolean removeTask(ArrayList<TransferCallback> list, final String id, String key) {
        // Removing through the iterator avoids ConcurrentModificationException, and only the first
        // match is removed.
        Iterator<TransferCallback> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().matchesDevice(id, key)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private void onDownloadSuccess(TransferInfo info) {
        AppLogger.TRANSFER.error("preform Download file Success");
        listener.onSucceeded(info);
    }

    private void onDownloadFailed(TransferInfo info) {
        AppLogger.TRANSFER.error("preform Download file Failed");
        listener.onFailed(info);
    }

    private void onDownloadProgress(TransferInfo info) {
        AppLogger.TRANSFER.error("preform Download file Progress. progress : " + info.getTransferredBytes() + " , total:" + info.getTotalBytes());
        listener.onProgressUpdate(info);
    }

    private void notifySuccess(TransferInfo info) {
        listener.onSucceeded(info);
    }

    private void notifyFailed(TransferInfo info) {
        listener.onFailed(info);
    }

    private void notifyProgress(TransferInfo info) {
        listener.onProgressUpdate(info);
    }

    private void notifyCancelled(TransferInfo info) {
        listener.onCancelled(info);
    }

    private void dispatchMessage(Message msg) {
        // The type of msg.obj depends on what: TransferRequest for 106, FileTransferItem for 107
        // and 108, and TransferInfo for every other code.
        if (msg.what == 106) {
            TransferRequest info = (TransferRequest) msg.obj;
            addPendingDevice(info);
        } else if (msg.what == 107) {
            FileTransferItem entry = (FileTransferItem) msg.obj;
            flushPending(entry, 1);
        } else if (msg.what == 108) {
            FileTransferItem entry = (FileTransferItem) msg.obj;
            flushPending(entry, 2);
        } else {
            dispatchTransfer(msg);
        }
    }

    private void dispatchTransfer(Message msg) {
        TransferInfo info = (TransferInfo) msg.obj;
        // Terminal codes remove the task before any listener call, whether or not a listener is
        // bound; progress codes 102 and 105 leave it in place.
        if (msg.what == 100 || msg.what == 101
                || msg.what == 103
                || msg.what == 104
                || msg.what == 109) {
            handleTransferDone(info);
        }
        // With no bound device or listener, only a 100 message has any effect: it closes the file
        // manager through the stored connection.
        if (currentDevice == null || listener == null) {
            if (msg.what == 100) {
                callback.closeFileManager();
            }
        } else {
            // Events for other devices are dropped. Codes 100 to 102 are logged before they are
            // forwarded.
            if (isForDevice(info, currentDevice)) {
                switch (msg.what) {
                    case 100:
                        onDownloadSuccess(info);
                        break;
                    case 101:
                        onDownloadFailed(info);
                        break;
                    case 102:
                        onDownloadProgress(info);
                        break;
                    case 103:
                        notifySuccess(info);
                        break;
                    case 104:
                        notifyFailed(info);
                        break;
                    case 105:
                        notifyProgress(info);
                        break;
                    case 109:
                        notifyCancelled(info);
                        break;
                }
            }
        }
    }

    private boolean isForDevice(TransferInfo info, DeviceInfo device) {
        return info.containsDevice(TransferInfo.buildDeviceId(device.deviceId.toString(), device.userId));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service by itself after killing it.
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
        public FileTransferService getService() {
            return FileTransferService.this;
        }
    }

    public static class ServiceHandler extends Handler {
        /**
         * The weak reference lets a destroyed service be collected while messages are still
         * queued; any such message is then dropped.
         */
        private WeakReference<FileTransferService> serviceRef;

        public ServiceHandler(FileTransferService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileTransferService service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.dispatchMessage(msg);
        }
    }
}
