/*
 * Starts and binds HttpServerService, then relays the server's callbacks to a
 * DeviceConnectionController. The service reference is null until the asynchronous
 * onServiceConnected arrives and again after disconnect or stopAndUnbind, so the PIN, port and
 * start/stop methods fall back to -1, null or doing nothing in those windows. A file source set
 * early is stored and applied once binding completes.
 */
package com.soldetra.soldetra.ui.wirelessdisk.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.ShareItem;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.util.Locale;

public class ServerConnector implements ServiceConnection, HttpServerService.ServerCallback {
    private DeviceConnectionController callback;
    private HttpServerService.FileSource fileSource;
    /**
     * Static, so it is shared by every instance. It holds the value last read by refreshPort, or
     * -1 when no service was bound.
     */
    private static int lastPort;
    private HttpServerService service;

    /**
     * Binding starts at once, but service stays null until onServiceConnected runs, so callers
     * must not expect a PIN or port right after construction.
     */
    public ServerConnector(Context context, DeviceConnectionController callback) {
        if (callback != null) {
            this.callback = callback;
        }
        startAndBind(context);
    }

    private boolean startAndBind(Context context) {
        try {
            Intent intent = new Intent(context, HttpServerService.class);
            context.startService(intent);
            // startService keeps the server running apart from this binding, and stopAndUnbind
            // undoes both.
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // Only reached when both calls succeed. On an exception lastPort is left as it was.
            lastPort = -1;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of any other type is ignored and service stays null.
        if (iBinder instanceof HttpServerService.LocalBinder) {
            service = HttpServerService.LocalBinder.class.cast(iBinder).getService();
            // A listener set before binding finished is applied here. setFileSource handles
            // the case where the service is already bound.
            if (fileSource != null) {
                service.setFileSource(fileSource);
            }
            // After the file source, this connector registers as the server callback, then
            // refreshPort caches the now-known port in lastPort.
            service.setCallback(this);
            refreshPort();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // lastPort is not reset here, so getLastPort keeps returning the port read before the
        // disconnect.
        service = null;
    }

    public void stopAndUnbind(Context context) {
        // Clearing service first makes the getters return their fallbacks from this point; the
        // binding is released before the service is stopped.
        service = null;
        Intent intent = new Intent(context, HttpServerService.class);
        context.unbindService(this);
        context.stopService(intent);
    }

    public void setFileSource(HttpServerService.FileSource listener) {
        fileSource = listener;
        if (service != null) {
            service.setFileSource(fileSource);
        }
    }

    public int getPinNumber() {
        // Throws NumberFormatException if the service's PIN is not a decimal integer; -1 means no
        // bound service.
        return service != null ? Integer.parseInt(service.getPinCode()) : -1;
    }

    /**
     * The PIN a peer must present to the server, or null when no service is bound.
     */
    public String getPinCode() {
        return service != null ? service.getPinCode() : null;
    }

    public int refreshPort() {
        // Also updates the static value seen by getLastPort, so a connector without a bound
        // service resets it to -1 for all readers.
        lastPort = service != null ? service.getPort() : -1;
        return lastPort;
    }

    public static int getLastPort() {
        return lastPort;
    }

    public void startServer() {
        if (service != null) {
            service.setTransferActive(true);
        }
    }

    public void stopServer() {
        if (service != null) {
            service.setTransferActive(false);
        }
    }

    /**
     * Wi-Fi takes precedence over the hotspot, and the result is "" when neither is on. The port
     * comes from refreshPort, so the URL carries -1 if the service is not bound.
     */
    public String getServerUrl() {
        WifiHelper helper = callback.getWifiManager();
        if (helper.isWifiConnected()) {
            return String.format(Locale.getDefault(), "http://%S:%d", helper.getIpAddressString(), refreshPort());
        } else {
            return helper.isHotspotEnabled() ? String.format(Locale.getDefault(), "http://192.168.43.1:%d", refreshPort()) : "";
        }
    }

    @Override
    public void onPinCodeChanged(String pinCode) {
        if (callback != null) {
            // The PIN string is parsed to an int before it is passed to onTabSelected, so a
            // non-numeric PIN throws NumberFormatException.
            callback.onTabSelected(Integer.parseInt(pinCode));
        }
    }

    @Override
    public void notifyDeviceConnected(DeviceInfo deviceInfo) {
        if (callback != null) {
            callback.connectDisk(deviceInfo);
        }
    }

    @Override
    public void notifyDeviceUpdated(DeviceInfo deviceInfo) {
        if (callback != null) {
            callback.connectDiskWithStatus(deviceInfo);
        }
    }

    @Override
    public void notifyDeviceDisconnected(DeviceInfo deviceInfo) {
        if (callback != null) {
            callback.disconnectDevice(deviceInfo);
        }
    }

    @Override
    public void notifyDeviceAccess(String deviceId, long userId) {
        if (callback != null) {
            callback.handleDeviceToggle(deviceId, userId);
        }
    }

    @Override
    public void notifyFileEvent(ShareItem shareItem) {
        if (callback != null) {
            // shareItem must be a FileEntry, otherwise the cast throws ClassCastException.
            FileEntry entry = (FileEntry) shareItem;

            // File type 700 becomes a file message with argument 1; every other type is turned
            // into a FileTransferItem, written to the database and only then handed to
            // cacheThumbnail with its path and size.
            if(entry.getFileType() == 700) {
                callback.addFileMessage(shareItem, 1);
            } else {
                Context appContext = MyApplication.getAppContext();
                String textContent = entry.getFilePath();
                long totalSize = entry.getSize();
                FileTransferItem transferItem = FileTransferItem.fromShareRecord(appContext, entry, textContent, totalSize);

                DbManager.getInstance().insertMessage(transferItem);

                callback.cacheThumbnail(transferItem, textContent, totalSize);
            }
        }
    }

    @Override
    public void notifySharedFile(String messageId, String deviceId, long userId) {
        if (callback != null) {
            callback.updateMessageStatus(messageId, deviceId, userId);
        }
    }

    @Override
    public void notifyMessage(String fileId, int userId, String deviceId) {
        // The database flags are updated even when no controller is set; a null result from
        // updateMessageFlags means nothing is forwarded.
        long timestamp = System.currentTimeMillis();

        DbManager dbManager = DbManager.getInstance();
        TransferTask firstMessage = dbManager.updateMessageFlags(fileId, deviceId, userId, true, true, timestamp);

        if (callback != null && firstMessage != null) {
            FileTransferItem transferItem = FileTransferItem.fromRecord(firstMessage, deviceId, userId);
            // Marked resumable before it is passed to sendImageMessage.
            transferItem.setResumable(true);

            callback.sendImageMessage(transferItem, deviceId, userId, 1);
        }
    }

    @Override
    public void onWebpageOpened() {
        if(callback != null) {
            callback.recordWebpageUsage();
        }
    }

    @Override
    public boolean verifyAccess(String deviceId, long userId) {
        // Unlike most callbacks here, this and notifyTransfer require a non-null controller.
        return callback.isDeviceOnline(deviceId, userId);
    }

    @Override
    public void notifyTransfer(TaggedCountDownLatch latch, TransferStatus status) {
        callback.showTransferSession(latch, status);
    }

    @Override
    @Deprecated
    public void onTransferStarted() {
    }

    @Override
    @Deprecated
    public void onTransferStopped() {
    }

}
