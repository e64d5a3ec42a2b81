/*
 * Links UI code to FileTransferService through Android service binding. startAndBind starts and
 * binds the service, onServiceConnected stores the instance from its LocalBinder, and
 * onServiceDisconnected clears it. Every forwarding method checks the stored service first and
 * does nothing, or returns false, while it is null, that is before the asynchronous connect
 * arrives or after a disconnect. The DeviceConnectionController is used only to close its file
 * manager panel.
 */
package com.soldetra.soldetra.sharefiles.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.httpserver.FileTransferService;
import com.soldetra.soldetra.sharefiles.listener.TransferListener;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;

import java.util.ArrayList;
import java.util.List;

public class FileTransferConnection implements ServiceConnection {
    private FileTransferService service;
    private DeviceConnectionController callback;

    public FileTransferConnection(DeviceConnectionController arg) {
        super();
        callback = arg;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service runs in this process and returns its LocalBinder.
        this.service = ((FileTransferService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /**
     * Starting as well as binding keeps the service alive after unbind until stopService. The
     * connect callback comes later, so calls made right after this method are dropped.
     */
    public void startAndBind(Context context) {
        Intent intent = new Intent(context, FileTransferService.class);
        context.startService(intent);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hands the given connection to the service, not the callback controller.
     */
    public void setListener(FileTransferConnection callback) {
        if(service != null) {
            service.setConnection(callback);
        }
    }

    /**
     * Unbinds first, then stops, the reverse of startAndBind.
     */
    public void stopAndUnbind(Context context) {
        Intent intent = new Intent(context, FileTransferService.class);
        context.unbindService(this);
        context.stopService(intent);
    }

    /**
     * After binding the device and its listener, registers this connection with the service so it
     * can call back here.
     */
    public void requestConnect(DeviceInfo deviceInfo, TransferListener listener){
        if(service != null){
            service.bindDevice(deviceInfo, listener);
            setListener(this);
        }
    }

    /**
     * Calls bindDevice with a null device and a null listener.
     */
    public void cancelTransfer(){
        if(service != null){
            service.bindDevice(null, null);
        }
    }

    /**
     * Forwards to the service's sendFile.
     */
    public void onTaskUpdate(FileTransferItem fileTransferItem, DeviceInfo deviceInfo, boolean isDownload) {
        if(service != null){
            service.sendFile(fileTransferItem, deviceInfo, isDownload);
        }
    }

    /**
     * Forwards to the service's retryFile.
     */
    public void onTaskDone(FileTransferItem fileTransferItem, DeviceInfo deviceInfo, boolean isDownload) {
        if(service != null) {
            service.retryFile(fileTransferItem, deviceInfo, isDownload);
        }
    }

    /**
     * Forwards to sendToDevices, and resendToDevices below takes the same item and device-list
     * form.
     */
    public void setDeviceList(FileTransferItem fileTransferItem, List<DeviceInfo> deviceList){
        if(service != null){
            service.sendToDevices(fileTransferItem, deviceList);
        }
    }

    public void updateDeviceList(FileTransferItem fileTransferItem, ArrayList<DeviceInfo> device, boolean isDownload){
        if(service != null){
            service.resendToDevices(fileTransferItem, device, isDownload);
        }
    }

    /**
     * Forwards to the service's downloadFile with the root path.
     */
    public void sendFileTo(DeviceInfo deviceInfo, FileTransferItem item, String rootPath){
        if(service != null) {
            service.downloadFile(deviceInfo, item, rootPath);
        }
    }

    /**
     * Reports false whenever no service is bound, whatever the item's real state.
     */
    public boolean isTaskActive(FileTransferItem item){
        if(service != null){
            return service.isTransferring(item);
        }
        return false;
    }

    /**
     * Forwards the target and status to the service's cancelTransfer.
     */
    public void replyTo(DeviceInfo target, String status){
        if(service != null)
            service.cancelTransfer(target, status);
    }

    public void removeDevice(DeviceInfo deviceInfo){
        if(service != null)
            service.cancelDevice(deviceInfo);
    }

    public void cancelAll(){
        if(service != null)
            service.cancelAll();
    }

    /**
     * Leaves the current mode of the controller's file manager panel, if both exist.
     */
    public void closeFileManager(){
        if(callback != null){
            FileManagerPanel fileManager = callback.getFileManager();
            if (fileManager != null) {
                fileManager.exitCurrentMode();
            }
        }
    }

}
