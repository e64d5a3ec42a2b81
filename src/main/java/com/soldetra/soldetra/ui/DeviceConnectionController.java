/*
 * Coordinates the wireless-disk screen: it keeps the device list, network mode, login and sync
 * state, runs the connect handshake with other devices, and opens or closes the panels the main
 * activity shows. MainActivity constructs it and must then call attachContext, which loads cached
 * devices, starts and binds the sync service, creates the message handler and starts the transfer
 * connection; onDestroy undoes these steps. A connect attempt, started directly or from a scanned
 * QR code, keeps its state in connectState, connectPhase and pendingDevice, and delayed handler
 * messages for the timeout, join, result and cancel steps read that state to choose between
 * opening a disk panel and showing a retry dialog. Panel visibility lives in boolean flags that
 * canGoBack and goBack test in one fixed order, and most panel closes are posted through the
 * handler, so each flag is cleared when its message runs.
 */
package com.soldetra.soldetra.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.CloudTransferClient;
import com.soldetra.soldetra.server.ServerClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.server.cache.DeviceCache;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.FileTransferConnection;
import com.soldetra.soldetra.sharefiles.model.ShareFile;
import com.soldetra.soldetra.sharefiles.model.ShareItem;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.sharefiles.service.U9SyncService;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.JsonFileStore;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.transfer.DeviceTransfer;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.ShareTransfer;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.preview.viewmodel.DiskFilePreviewModel;
import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.qrcode.payload.QrConnectMessage;
import com.soldetra.soldetra.ui.qrcode.payload.QrMessage;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.DialogManager;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.more.NewUserGuideActivity;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.server.DeviceListWatcher;
import com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector;
import com.soldetra.soldetra.ui.wirelessdisk.browse.ChooseFragment;
import com.soldetra.soldetra.ui.wirelessdisk.browse.ChooseViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.ChooserActions;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.chat.PushViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WifiDiskPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.FileMessageHelper;
import com.soldetra.soldetra.utils.DeviceUtils2;
import com.soldetra.soldetra.utils.UarLogger;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ServiceConnection for the sync service, so onServiceConnected receives the
 * service's binder after startSyncService binds with this object.
 */
public class DeviceConnectionController implements ServiceConnection {

    /**
     * Opens and closes every panel and dialog. The one-argument constructor passes the activity as
     * both the context and this MainView, and syncAccount casts it back to MainActivity.
     */
    private MainView activityCallback;
    /**
     * Set by the constructor, replaced in attachContext and set to null in onDestroy.
     * getLocalDevice and onNetworkChanged check it for null; most other methods use it directly.
     */
    private Context mContext;

    private FileTransferConnection shareModel;

    private FileManagerPanel fileManager;
    private ShareServerClient serverManager;
    private ServerConnector transferQueue;
    private DeviceListWatcher transferController;

    private WirelessDiskViewModel fileListView;
    private WifiDiskPresenter infoPanel;
    private ChooserActions qrPanel;
    private PushViewModel diskPanel;
    private ChooseViewModel diskListController;
    private DeviceChatViewModel diskController;
    private DeviceItemViewModel singleDiskController;

    private com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel chatManager;
    /**
     * Created in attachContext rather than in the constructor. connectDevice, the QR connect
     * paths, closePreview and showTransferSession use it without a null check, so they need
     * attachContext to have run first.
     */
    private ConnectionHandler handler;

    /**
     * Guards syncAccount so only one login verification runs at a time; the verification callback
     * clears it before it decides whether to retry.
     */
    private boolean loginInProgress = false;
    /**
     * Counts back-to-back failed login verifications. Success, or the retry limit being passed,
     * resets it to 0.
     */
    private int loginRetryCount;

    /**
     * The last mode passed to onNetworkChanged. isConnected treats 0 as not connected,
     * isHotspotMode treats 3 as hotspot, and isWifiMode treats 1 or 5 as Wi-Fi.
     */
    private int networkMode;
    private String ssid;

    private U9SyncService.SyncBinder syncBinder;
    private U9SyncService.SyncResultReceiver syncListener;
    /**
     * The device list from the latest sync result received while online. It stays null until the
     * first result, so updateDeviceStatus does nothing before then; going offline empties it.
     */
    private List<DeviceInfo> syncedDevices;

    /**
     * Loaded from DeviceCache by loadDeviceList. Lookups return the first matching entry, and
     * replaceDevice, takeDevice and clearDevices change this list in place.
     */
    private List<DeviceInfo> devices;

    /**
     * Set by setMode. Only in mode 0 do back presses and file-list reloads reach the file manager.
     */
    private int mode;

    /**
     * Result of the current connect attempt: 0 when it starts, 1 once the server accepts it, 2
     * after a request error and 3 after the 5-second timeout fires.
     */
    private int connectState;
    /**
     * Progress of the join or result step: 0 when the step is queued, 1 once onConnectResult
     * handles a result, 2 when the join or result request fails, and 3 for a QR device connect
     * started while not logged in, which makes onConnectResult ignore any results.
     */
    private int connectPhase;
    /**
     * The QR connect being attempted. retryQrConnect prefers it over pendingDevice. onDeviceReady,
     * the progress-cancel listener, the timeout dialog's cancel button and showLoginGuide all
     * clear it.
     */
    private QrConnectMessage qrCodeConnection;
    /**
     * Stops showTimeoutDialog from stacking a second retry dialog. The dialog's dismiss listener
     * and showLoginGuide reset it.
     */
    private boolean qrDialogShown = false;

    /**
     * Visibility flags for the panels MainActivity shows. canGoBack and goBack test them in the
     * same order, so a new panel needs a flag that is checked in both methods.
     */
    private boolean qrPanelShown = false;
    private boolean infoPanelShown = false;
    private boolean browsePanelShown = false;
    private boolean singleDiskShown = false;
    private boolean diskShown = false;
    private boolean transferPanelShown = false;
    private boolean selectDialogShown = false;
    private boolean previewPanelShown = false;
    private boolean selectListShown = false;
    private boolean mainPanelShown = false;
    private boolean searchShown = false;
    /**
     * Follows onResume and onPause. When a device connects while this is false, onDeviceReady
     * launches MainActivity again.
     */
    private boolean resumed;

    private boolean helpShown = false;
    private DiskFilePreviewModel previewPresenter;
    private PreviewViewModel previewPanel;
    private FileChooser transferPanel;
    private ChoosePathViewModel selectDialog;

    /**
     * Rebuilt from the context by getLocalDevice and onNetworkChanged. Once onDestroy has nulled
     * the context, getLocalDevice returns the last one built.
     */
    private DeviceInfo localDevice = null;

    /**
     * The device of the connect attempt in progress. The delayed join, result and timeout
     * handlers, and onConnectResult, do nothing while it is null. onDeviceReady and the
     * progress-cancel listener clear it.
     */
    private DeviceInfo pendingDevice = null;

    /**
     * Read by onDeviceReady: while it is false, a new connection also makes the file manager leave
     * its current mode.
     */
    private boolean deviceScanEnabled = true;

    DeviceConnectionController(MainActivity activity) {
        this(activity, activity);
    }

    /**
     * Builds the panels and clients that last for the controller's whole life and switches the
     * message database to the current user. Panels tied to a device or a dialog are created later,
     * when first needed.
     */
    private DeviceConnectionController(Context context, MainView activityCallback) {
        this.mContext = context;
        this.activityCallback = activityCallback;

        fileManager = new FileManagerPanel(context, this);
        fileListView = new WirelessDiskViewModel(context, this);
        serverManager = ShareServerClient.getInstance(context);
        localDevice = DeviceInfo.fromContext(context);
        transferQueue = new ServerConnector(context, this);
        transferController = new DeviceListWatcher(this);
        diskPanel = new PushViewModel(context, this);
        chatManager = new com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel(this);

        shareModel = new FileTransferConnection(this);

        UserManager userManager = UserManager.getInstance();
        saveUserId(userManager.getId());
    }

    public com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel getChatManager() {
        return chatManager;
    }

    @NonNull
    public WifiHelper getWifiManager() {
        return WifiHelper.getInstance(mContext);
    }

    /**
     * Created on first request and given this controller as its host, so every caller shares one
     * presenter.
     */
    public DiskFilePreviewModel getPreviewPresenter() {
        if (previewPresenter == null) {
            previewPresenter = new DiskFilePreviewModel();
            previewPresenter.setHost(this);
        }
        return previewPresenter;
    }

    public DeviceListWatcher getTransferController() {
        return transferController;
    }

    public ServerConnector getTransferQueue() {
        return transferQueue;
    }

    public ShareServerClient getServerManager() {
        return serverManager;
    }

    public WirelessDiskViewModel getFileListView() {
        return fileListView;
    }

    public FileManagerPanel getFileManager() {
        return fileManager;
    }

    /**
     * Created on first request with the context current at that moment.
     */
    public ChooseViewModel getDiskListController() {
        if (diskListController == null) {
            diskListController = new ChooseViewModel(mContext, this);
        }
        return diskListController;
    }

    /**
     * Null until a device is connected or opened through connectDisk, connectDiskWithStatus or
     * openDisk.
     */
    public DeviceChatViewModel getDiskController() {
        return diskController;
    }


    /**
     * Null until setSingleDiskDevice first runs, from connectSingleDisk, showSingleDisk or
     * onDeviceReady for a device that is not a peer.
     */
    public DeviceItemViewModel getSingleDiskController() {
        return singleDiskController;
    }


    /**
     * Must run before any method that posts to handler, because the handler is created here. It
     * loads the cached device list before the list view's onShown, starts and binds the sync
     * service, starts the transfer connection, asks for feedback notices, tags crash reports with
     * the user, and registers the sync result listener last.
     */
    public void attachContext(Context context) {
        mContext = context;

        loadDeviceList();

        if (fileListView != null) {
            fileListView.onShown();
        }

        startSyncService();
        handler = new ConnectionHandler(this);

        shareModel.startAndBind(context);

        loadNotice();

        setCrashUser();

        bindSyncService();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Reverses attachContext. It unregisters the sync listener, unbinds and stops the service, and
     * stops the server connector, transfer connection and disk panel. It then removes every
     * pending handler message and callback, so no delayed connect step runs after mContext becomes
     * null.
     */
    public void onDestroy() {
        unbindSyncService();
        stopSyncService();

        releaseCache();

        shareModel.stopAndUnbind(mContext);
        diskPanel.stop(mContext);

        handler.removeCallbacksAndMessages(null);

        mContext = null;

        BitmapCache.getInstance().closeDefaultDiskCache();
    }

    /**
     * 8101 is the request code startScan asks for the camera permission with. Only the first grant
     * result is checked.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant calls startScan again; this time hasCameraPermission passes and the scanner
        // opens.
        if (requestCode == MainActivity.REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_permission_camera_error_no_permission_to_scan);
            }
        }
    }

    /**
     * Mode 0 gives the file manager control of the title and back presses, so its title is
     * refreshed as soon as that mode is entered.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            fileManager.refreshTitle();
        }
    }

    /**
     * True when any panel flag is set, because goBack would close that panel. With no panel open,
     * it is false outside mode 0 and otherwise gives the file manager's answer.
     */
    public boolean canGoBack() {
        if (helpShown) {
            return true;
        }

        if (mainPanelShown) {
            return true;
        }

        if (transferPanelShown) {
            return true;
        }

        if (selectListShown) {
            return true;
        }

        if (previewPanelShown) {
            return true;
        }

        if (diskShown) {
            return true;
        }

        if (singleDiskShown) {
            return true;
        }

        if (infoPanelShown) {
            return true;
        }

        if (qrPanelShown) {
            return true;
        }

        if (browsePanelShown) {
            return true;
        }

        if (selectDialogShown) {
            return true;
        }

        if (searchShown) {
            return true;
        }

        if (mode != 0) {
            return false;
        }

        return fileManager.canGoBack();
    }

    /**
     * Switches the message database to the given user's data, using the application context rather
     * than mContext.
     */
    private void saveUserId(long userId) {
        DbManager.getInstance().switchUser(MyApplication.getAppContext(), userId);
    }

    public void loadDeviceList() {
        DeviceCache.getInstance().refreshDevices();
        devices = DeviceCache.getInstance().getDevices();
    }

    /**
     * Removes the first entry that isSameDevice matches, then appends the new object, so a
     * reconnecting device moves to the end of the list with its fresh fields. A null device is
     * ignored.
     */
    private void replaceDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }
        for (Iterator<DeviceInfo> iter = devices.iterator(); iter.hasNext(); ) {
            DeviceInfo device1 = iter.next();
            if (device1.isSameDevice(device)) {
                iter.remove();
                break;
            }
        }
        devices.add(device);
    }

    /**
     * Unlike replaceDevice, this matches with equals. It removes and returns the stored entry, or
     * returns null when there is no match or the argument is null, so removeDeviceInfo passes the
     * stored object, not the caller's copy, to the list view.
     */
    private DeviceInfo takeDevice(DeviceInfo device) {
        if (device == null) {
            return null;
        }
        DeviceInfo device2 = null;
        for (DeviceInfo device1 : devices) {
            if (device1.equals(device)) {
                device2 = device1;
                break;
            }
        }
        if (device2 != null) {
            devices.remove(device2);
        }
        return device2;
    }

    /**
     * Returns the connected flag of the first device matching the id and user. A device that is
     * not in the list counts as offline.
     */
    public boolean isDeviceOnline(String deviceId, long userId) {
        for (DeviceInfo device : devices) {
            if (device.matches(deviceId, userId)) {
                return device.connected;
            }
        }
        return false;
    }

    public DeviceInfo findDevice(String deviceId, long userId) {
        for (DeviceInfo device : devices) {
            if (device.matches(deviceId, userId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Keeps only the entries DeviceInfo.isComputer accepts; broadcastModeChange reports its policy
     * to these devices.
     */
    public List<DeviceInfo> getConnectedDevices() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : devices) {
            if (DeviceInfo.isComputer(device)) {
                list.add(device);
            }
        }
        return list;
    }

    public List<DeviceInfo> getStoredDevices() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : devices) {
            if (DeviceInfo.isPeerDevice(device)) {
                list.add(device);
            }
        }
        return list;
    }


    public void refreshFileManager() {
        if (fileManager.canPasteCurrentFiles()) {
            fileManager.openFileChooser();
        }
    }


    /**
     * Each back press handles only the first open panel in this order, then returns. Panels closed
     * through the handler (single disk, disk, preview, select list) keep their flag set until that
     * message runs. The disk panel closes only when diskController.canGoBack agrees; otherwise the
     * press still ends here.
     */
    public void goBack() {
        if (helpShown) {
            hideHelp();
            return;
        }

        if (mainPanelShown) {
            hideDiskPanel();
            return;
        }

        if (transferPanelShown) {
            if (transferPanel != null) {
                transferPanel.goBack();
            }
            return;
        }

        if (selectListShown) {
            showSelectList();
            return;
        }

        if (previewPanelShown) {
            if (previewPanel != null) {
                previewPanel.goBack();
            }
            return;
        }

        if (diskShown) {
            // handle disk mode
            if (diskController != null) {
                if (diskController.canGoBack()) {
                    closeDiskPanel();
                }
            }
            return;
        }

        if (singleDiskShown) {
            hideSingleDisk();
            return;
        }

        if (infoPanelShown) {
            hideInfoPanel();
            return;
        }

        if (qrPanelShown) {
            hideQrPanel();
            return;
        }

        if (browsePanelShown) {
            hideBrowsePanel();
            return;
        }

        if (selectDialogShown) {
            if (selectDialog != null) {
                selectDialog.goBack();
            } else {
                closeChooserAll();
            }
            return;
        }


        if (searchShown) {
            showSearchResult();
            return;
        }

        // delegate the event to the file manager
        if (mode == 0) {
            fileManager.goBack();
        }
    }

    public boolean isShowAllFiles() {
        return AppConfig.getInstance().isShowAllFiles();
    }

    public void setShowAllFiles(boolean on) {
        AppConfig.getInstance().setShowAllFiles(on);
        fileManager.refreshTitle();
        // reloads the current page, now with or without hidden files
        fileManager.reloadCurrentPage();
    }

    /**
     * Saves the new connection policy and reruns the login check and device sync. It then reports
     * the policy to each computer in the list, sending 1 in Wi-Fi mode and 0 otherwise, with a
     * null callback, so replies are not handled.
     */
    public void broadcastModeChange(int mode) {
        PreferenceStore.getInstance().setConnectionPolicy(mContext, mode);

        refreshAll();

        List<DeviceInfo> devices = getConnectedDevices();
        int mobileDataEnabled = (isWifiMode() ? 1 : 0);
        for (DeviceInfo deviceInfo : devices) {
            serverManager.reportMobileDataPolicy(deviceInfo, mobileDataEnabled, mode,
                    null);
        }
    }

    /**
     * Sets the flag onDeviceReady reads and asks the activity to dismiss its dialog; nothing
     * changes while there is no activity callback.
     */
    public void enableDeviceScan() {
        if (activityCallback != null) {
            deviceScanEnabled = true;
            activityCallback.dismissDialog();
        }
    }

    public void disableDeviceScan() {
        if (activityCallback != null) {
            deviceScanEnabled = false;
            activityCallback.hideDialog();
        }
    }

    public void onTabSelected(int position) {
        // The QR panel that refreshed here on a tab change is not part of this version.
    }

    public int getPinNumber() {
        return transferQueue.getPinNumber();
    }


    public void recordWebpageUsage() {
        UarLogger.logEvent(mContext, "UseWebpage");
    }

    public void onFileListChanged() {
        if (mode == 0) {
            if (fileManager != null) {
                fileManager.reloadCurrentPage();
            }
        }
    }

    /**
     * Copies each incoming device's status onto the synced entry whose deviceId has the same
     * string form. The inner loop stops at the first match, and incoming devices with no synced
     * match are skipped.
     */
    @Deprecated
    public void updateDeviceStatus(List<DeviceInfo> devices) {
        if (syncedDevices == null) {
            return;
        }
        for (DeviceInfo tempDevice : devices) {
            for (DeviceInfo compareDevice : syncedDevices) {
                if (TextUtils.equals(String.valueOf(compareDevice.deviceId), String.valueOf(tempDevice.deviceId))) {
                    compareDevice.status = tempDevice.status;
                    break;
                }
            }
        }
    }

    /**
     * Each computer is removed and then forgotten (single-disk panel hidden, requestDevice sent,
     * server told to disconnect). The remaining devices are dropped without those steps, and all
     * shared transfers are cancelled.
     */
    private void clearDevices() {
        for (Iterator<DeviceInfo> iter = devices.iterator(); iter.hasNext(); ) {
            DeviceInfo deviceInfo = iter.next();
            if (DeviceInfo.isComputer(deviceInfo)) {
                iter.remove();
                forgetDevice(deviceInfo);
            }
        }
        devices.clear();

        if (shareModel != null) {
            shareModel.cancelAll();
        }
    }

    /**
     * clearDevices runs before saveUserId switches the database, so computers are forgotten and
     * transfers cancelled before the new user's device list is loaded. Each client is then
     * reloaded for the new user, and refreshAll starts a fresh login check and sync.
     */
    public void resetAll() {
        clearDevices();
        saveUserId(UserManager.getInstance().getId());
        loadDeviceList();

        if (fileListView != null) {
            fileListView.reloadAll();
        }

        if (serverManager != null) {
            serverManager.reloadUser(mContext);
        }

        if (diskPanel != null) {
            diskPanel.pause(mContext);
        }

        ServerClient.getInstance().updateUser(mContext);
        CloudTransferClient.getInstance().loadDeviceInfo(mContext);

        refreshAll();
    }

    /**
     * The new mode is stored first because refreshAll and the panel refreshes below read it
     * through isWifiMode. Outside Wi-Fi mode, the device list watcher starts discovery again. The
     * local device is rebuilt before the panels are told about the change.
     */
    public void onNetworkChanged(int mode, String ssid) {
        networkMode = mode;
        this.ssid = ssid;

        refreshAll();

        if (isWifiMode()) {
            getWifiManager().isSupported();
        } else {
            getTransferController().startDiscovery();
        }

        if (mContext != null) {
            localDevice = DeviceInfo.fromContext(mContext);
        }
        if (fileListView != null) {
            fileListView.onNetworkChanged();
        }
        if (chatManager != null) {
            chatManager.refreshState();
        }
        if (infoPanel != null) {
            infoPanel.refresh();
        }
        if (diskPanel != null) {
            diskPanel.notifyNetworkChanged();
        }
        if (diskController != null) {
            diskController.onNetworkChanged(isWifiMode());
        }
    }

    public boolean isConnected() {
        return networkMode != 0;
    }

    public boolean isHotspotMode() {
        return networkMode == 3;
    }

    public boolean isWifiMode() {
        return networkMode == 1
                || networkMode == 5;
    }

    public String getSSID() {
        return ssid;
    }

    /**
     * Queries ConnectivityManager instead of reading networkMode. A connected active network of
     * type 1 (TYPE_WIFI) gives 1 and type 0 (TYPE_MOBILE) gives 3; any other type, or no
     * connection, gives 0.
     */
    public int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == 1) {
                return 1;
            } else if (networkInfo.getType() == 0) {
                return 3;
            }
        }
        return 0;
    }

    public void dismissLoading() {
        DialogManager.getInstance().dismissConfirmDialog();
    }

    public boolean isSharingActive() {
        return isWifiMode() || isNoAccountMode();
    }

    /**
     * Policy 0, as saved by broadcastModeChange through PreferenceStore, counts as no-account
     * mode.
     */
    public boolean isNoAccountMode() {
        return PreferenceStore.getInstance().getConnectionPolicy(mContext) == 0;
    }

    public FileTransferConnection getShareModel() {
        return shareModel;
    }


    /**
     * When the login is valid, this only triggers a sync check. When the login has failed, it
     * verifies again, one attempt at a time: loginInProgress turns away further calls until the
     * callback runs, and the method is synchronized, so two callers cannot both pass the guard.
     */
    private synchronized void syncAccount(Context context) {
        UserManager userManager = UserManager.getInstanceWithContext(context);
        if (userManager.isLoginFailed()) {
            // the request is processing
            if (loginInProgress) {
                return;
            }
            loginInProgress = true;

            // The count is 1 on the first attempt, and each failure retries while it is at most 5.
            // Attempts 1 to 6 therefore run, and a sixth failure resets the count to 0 and stops.
            ++loginRetryCount;
            userManager.verifyLogin(new ResultCallback() {
                @Override
                public void callBack(int status) {
                    loginInProgress = false;
                    // On success the retry count resets, and the API cookie is copied to the file
                    // server when the secure server is in use. The sync check, disk list and
                    // offline shared files are then refreshed.
                    if (status == 0) {
                        loginRetryCount = 0;
                        // update server cookie from user manager
                        String cookie = ApiClient.getInstance().getServerCookie();
                        if (ServerUrls.useSecureServer) {
                            ApiClient.getInstance().setCookie(
                                    ServerUrls.fileServerUrl,
                                    cookie);
                        }

                        if (isServiceBound()) {
                            syncBinder.triggerCheck();
                        }
                        refreshDiskList();
                        loadSharedFiles();
                    } else if (status == 1021) {
                        MainActivity mainActivity = (MainActivity) activityCallback;
                        mainActivity.resetData();
                    } else {

                        if (status == 0) {
                            loginRetryCount = 0;
                        } else {
                            if (loginRetryCount <= 5) {
                                // loginInProgress was cleared at the top of the callback, so this
                                // recursive call passes the guard.
                                syncAccount(mContext);
                            } else {
                                loginRetryCount = 0;
                            }
                        }
                    }
                }
            });
        } else {

            if (isServiceBound()) {
                syncBinder.triggerCheck();
            }
        }
    }

    public void refreshDiskList() {
        if (diskPanel != null) {
            diskPanel.start(mContext);
        }
    }


    /**
     * Crash reports are tagged with the user id and nickname joined by three hash signs.
     */
    private void setCrashUser() {
        UserManager userManager = UserManager.getInstance();
        CrashReport.setUserId(userManager.getId() + "###" + userManager.getNick());
    }

    /**
     * Asks the server for offline file records and turns new ones into stored, paused transfer
     * messages. Errors are dropped.
     */
    public void loadSharedFiles() {
        serverManager.askOfflineFileInfos(new ShareServerClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSharedFiles((List) result);
            }

            public void handleSharedFiles(List<FileEntry> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }

                // An entry is skipped unless isDeviceOnline finds a connected device for its file
                // path and size. It is also skipped when its folder string is empty, or when a
                // message with that folder, path and size already exists, so repeated calls do not
                // add duplicates.
                for (FileEntry fileEntry : result) {
                    String target = fileEntry.getFolder().toString();
                    String source = fileEntry.getFilePath();
                    long duration = fileEntry.getSize();

                    if (!isDeviceOnline(source, duration)) {
                        continue;
                    }

                    if (TextUtils.isEmpty(target)) {
                        continue;
                    }

                    if (DbManager.getInstance().queryMessage(target, source,
                            duration) != null) {
                        continue;
                    }

                    // New entries are stored paused, not resumable and stamped with the current
                    // time. They are then posted through sendImageMessage with from 3, which logs
                    // them and hands them to an open conversation.
                    FileTransferItem item = FileTransferItem
                            .fromShareRecord(mContext, fileEntry, source, duration);
                    item.setPaused(true);
                    long now = System.currentTimeMillis();
                    item.setModifiedTime(now);
                    item.setResumable(false);
                    cacheThumbnail(item, source, duration);
                    DbManager.getInstance().insertMessageWithTime(item, now);
                    sendImageMessage(item, source, duration, 3);
                }
            }

            @Override
            public void onError(int code, String error) {
            }
        });
    }

    /**
     * True only after onServiceConnected has stored the binder and bindSyncService has registered
     * the listener. unbindSyncService or onServiceDisconnected each make it false.
     */
    public boolean isServiceBound() {
        return syncBinder != null && syncListener != null;
    }

    /**
     * Chooses between verifying the login again and a plain sync check, then queues a 10-second
     * message that clears the list's loading state. Every call queues another such message.
     */
    public void refreshAll() {
        if (UserManager.getInstanceWithContext(mContext).isLoginFailed()) {
            syncAccount(mContext);
        } else {
            if (isServiceBound()) {
                syncBinder.triggerCheck();
            }
        }

        scheduleTimeout();
    }

    private void startSyncService() {
        U9SyncService.start(mContext);
        U9SyncService.bind(mContext, this);
    }

    private void bindSyncService() {
        // A failed sync while online with a failed login goes back to syncAccount and leaves the
        // device list unchanged. Otherwise an online result replaces syncedDevices and the list
        // view's devices, and an offline result empties the stored list.
        syncListener = new U9SyncService.SyncResultReceiver() {
            @Override
            public void onResult(boolean success, ArrayList<DeviceInfo> devices) {
                UserManager userManager = UserManager.getInstanceWithContext(mContext);
                if (!success && userManager.isOnline()
                        && userManager.isLoginFailed()) {
                    syncAccount(mContext);
                    return;
                }

                if (userManager.isOnline()) {
                    syncedDevices = devices;
                    fileListView.setDevices(syncedDevices);
                } else {
                    if (syncedDevices != null) {
                        syncedDevices.clear();
                    }
                }
            }
        };
        U9SyncService.register(mContext, syncListener);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of other types are ignored. With the right binder stored, syncAccount can
        // trigger the check it could not run before.
        if (service instanceof U9SyncService.SyncBinder) {
            syncBinder = (U9SyncService.SyncBinder) service;
            syncAccount(mContext);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        syncBinder = null;
    }

    private void unbindSyncService() {
        if (syncListener != null) {
            U9SyncService.unregister(mContext, syncListener);
            syncListener = null;
        }
    }

    private void stopSyncService() {
        U9SyncService.unbind(mContext, this);
        U9SyncService.stop(mContext);
    }

    private void releaseCache() {
        transferQueue.stopAndUnbind(mContext);
    }

    /**
     * Starts a server-mediated connect. Both connect fields reset to 0, a 5-second timeout (170)
     * is queued, and a join message (165) one second later sends the plain connect request with
     * its own 15-second cancel (178). If connectMyDevice is accepted, both timers are removed and
     * connectState becomes 1.
     */
    public void connectDevice(DeviceInfo device) {
        connectState = 0;
        connectPhase = 0;
        pendingDevice = device;
        // if no response time out
        handler.sendConnectTimeoutDelayed(5000);

        serverManager.connectMyDevice(getLocalDevice(), device,
                new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onConnectAccepted((DeviceInfo) result);
                    }

                    public void onConnectAccepted(DeviceInfo result) {
                        if (handler != null) {
                            handler.cancelAllMessages();
                        }

                        connectState = 1;
                        // Phase 1 means onConnectResult has already connected this device by its
                        // type, so the device is not connected a second time here.
                        if (connectPhase != 1) {
                            connectDiskWithStatus(result);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Only records the error. A failed join, or the 5-second timeout, later
                        // decides whether the retry dialog appears.
                        connectState = 2;
                    }
                });

        activityCallback.showProgressResId(R.string.msg_common_connecting);
        handler.sendDelayedJoinMessage(device, 1000);
    }

    /**
     * The last connect attempt timed out (connectState 3).
     */
    public boolean isConnectionLost() {
        return connectState == 3;
    }

    /**
     * The last connect attempt got a request error, or its join or result request failed.
     */
    public boolean isConnectionFailed() {
        return connectState == 2 || connectPhase == 2;
    }

    /**
     * Opens a peer device after a result, a timeout or a QR accept. It stops the connect timers,
     * marks the device connected and hands it to diskController, which is created on first use,
     * told of the connection while its panel is shown, or otherwise just given the device.
     */
    public void connectDisk(DeviceInfo device) {
        if (handler != null) {
            handler.cancelAllMessages();
        }
        device.connected = true;

        if (diskController == null) {
            diskController = new DeviceChatViewModel(this, device);
        } else if (diskShown) {
            diskController.onDeviceConnected(device);
        } else {
            diskController.setDevice(device);
        }
        onDeviceReady(device);
    }

    public void connectSingleDisk(DeviceInfo device) {
        if (handler != null) {
            handler.cancelAllMessages();
        }

        setSingleDiskDevice(device);

        onDeviceReady(device);
    }

    /**
     * Same as connectDisk, except that the device's diskName is overwritten with this phone's
     * device name and the timers are not touched here; connectDevice's success callback removes
     * them before calling this.
     */
    public void connectDiskWithStatus(DeviceInfo device) {
        // take the disk name of the local device
        device.diskName = getLocalDevice().deviceName;

        device.connected = true;

        if (diskController == null) {
            diskController = new DeviceChatViewModel(this, device);
        } else if (diskShown) {
            diskController.onDeviceConnected(device);
        } else {
            diskController.setDevice(device);
        }

        onDeviceReady(device);
    }

    /**
     * Final step of every successful connect. It clears the attempt state, so later timeouts and
     * results find no pendingDevice, then dismisses progress, logs the device and stores it. A
     * peer device gets message 120, which opens the disk panel; any other device is placed in the
     * single-disk controller and gets message 100, which opens the single-disk panel.
     */
    private void onDeviceReady(DeviceInfo device) {
        device.connected = true;
        pendingDevice = null;
        qrCodeConnection = null;

        dismissDialogs();


        // log the connected device
        UarLogger.logDeviceConnected(mContext, device);

        saveDevice(device);

        if (DeviceInfo.isPeerDevice(device)) {
            handler.sendOpenSingle();

            updateDeviceView(true, device);
        } else {
            // The single-disk panel shows this computer, whichever path connected it.
            setSingleDiskDevice(device);
            handler.sendOpenDisk();
        }

        if (chatManager != null) {
            chatManager.dismissDialog();
        }

        if (!resumed) {
            MainActivity.launch(mContext);
        }

        if (!deviceScanEnabled) {
            getFileManager().exitCurrentMode();
        }
    }

    public void saveDevice(DeviceInfo device) {
        replaceDevice(device);

        if (fileListView != null) {
            fileListView.addDevice(device);
        }
    }

    /**
     * Rebuilt on every call while a context exists, so the ip and port reflect the current network
     * and the port that refreshPort currently returns.
     */
    public DeviceInfo getLocalDevice() {
        if (mContext != null) {
            localDevice = DeviceInfo.fromContext(mContext);
            // A peer calls back at this phone's address and server port.
            localDevice.ip = getWifiManager().getIpAddressString();
            localDevice.port = String.valueOf(transferQueue.refreshPort());
        }
        return localDevice;
    }

    public void scheduleTimeout() {
        if (handler != null) {
            handler.sendDelayedStop(10000);
        }
    }

    private void stopLoading() {
        if (fileListView != null) {
            fileListView.clearLoading();
        }
    }

    /**
     * Peer devices are closed as a conversation and stay in the list; every other device is
     * treated as ejected and removed from the list.
     */
    public void handleDeviceToggle(String deviceId, long userId) {
        DeviceInfo device = findDevice(deviceId, userId);
        if (device != null) {
            if (DeviceInfo.isPeerDevice(device)) {
                closeDisk(device);
            } else {
                onDeviceEjected(device);
            }
        }
    }

    public void disconnectDevice(DeviceInfo device) {
        closeDisk(device);
    }

    /**
     * Keeps the device in the list but marks it disconnected. If diskController is showing it, the
     * controller is told, the preview closes, and showPreviewLoading posts the close of any open
     * transfer panel. The conversation is closed in the database in every case.
     */
    private void closeDisk(DeviceInfo device) {
        device.connected = false;

        String deviceId = device.deviceId.toString();
        long userId = device.userId;

        // if still connected to the mode, cancel it
        if (diskController != null && diskController.isActiveDevice(device)) {
            diskController.onDeviceDisconnected(device);
            closePreview();
            showPreviewLoading();
        }

        removeShareRecord(device);
        updateDeviceView(false, device);
        DbManager.getInstance().closeColloquy(deviceId, userId);
        UarLogger.logEvent(mContext, "DeviceDisconnected");
    }

    private void updateDeviceView(boolean connected, DeviceInfo device) {
        if (fileListView != null) {
            if (connected) {
                fileListView.selectDevice(device);
            } else {
                fileListView.deselectDevice(device);
            }
        }
    }

    /**
     * The ejection toast appears only when the device has a disk name. The single-disk panel is
     * hidden only when it belongs to this device, but its controller is told of the disconnect in
     * every case.
     */
    private void onDeviceEjected(DeviceInfo device) {
        if (!TextUtils.isEmpty(device.diskName)) {
            ToastHelper.getInstance().showMessage(mContext.getString(R.string.msg_connect_disk_my_disk_ejected, DeviceUtils2.getDiskLabel(mContext, device.diskName)));
        }

        removeDeviceInfo(device);

        if (singleDiskController != null) {
            if (singleDiskController.belongsTo(device.deviceId)) {
                hideSingleDisk();
            }
            singleDiskController.onDisconnected();
        }

        TransferSessionManager.getInstance().onConnectionChanged("", "");
    }

    /**
     * Looks up the stored entry by id string and user, so the change applies to the object the
     * list holds rather than the incoming copy. Computers are ejected, other devices are closed,
     * and unknown devices are ignored.
     */
    public void handleDisconnect(DeviceInfo device) {
        DeviceInfo cachedDevice = findDevice(device.deviceId.toString(), device.userId);
        if (cachedDevice != null) {
            if (DeviceInfo.isComputer(cachedDevice)) {
                onDeviceEjected(cachedDevice);
            } else {
                closeDisk(cachedDevice);
            }
        }
    }

    /**
     * Unlike closeDisk, this deletes the device's messages and list entry for good. The server is
     * told twice, once to disconnect the disk and once to disconnect the device, and the reply to
     * the second request is not acted on.
     */
    public void removeDevice(DeviceInfo device) {
        // remove data
        DbManager.getInstance().deleteMessages(device.deviceId.toString(), device.userId);

        logConnection(getLocalDevice().userId, device.userId, device.deviceId.toString());

        closeDiskPanel();

        // remove device
        removeShareRecord(device);

        if (diskController != null) {
            if (diskController.isActiveDevice(device)) {
                diskController.clearDevice();
            }
        }

        serverManager.disconnectDisk(getLocalDevice(), device);

        serverManager.disconnectDevice(device,
                new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResponse((Boolean) result);
                    }

                    public void onResponse(Boolean result) {
                    }

                    @Override
                    public void onError(int code, String error) {
                    }
                });

        updateDeviceView(false, device);
        removeDeviceInfo(device);
    }

    private void removeShareRecord(DeviceInfo device) {
        if (shareModel != null) {
            shareModel.removeDevice(device);
        }
    }

    /**
     * Passes the local user id, the device's user id and its device id, all as strings, to
     * BitmapCache.cacheMessageFile; removeDevice calls it before deleting anything.
     */
    public void logConnection(long peerId, long digitalMark,
                              String hardwareMark) {

        BitmapCache.getInstance().cacheMessageFile(
                String.valueOf(peerId),
                String.valueOf(digitalMark), hardwareMark);
    }

    /**
     * Hides the single-disk panel, sends the watcher a requestDevice call and asks the server to
     * disconnect without a callback, then removes the device from the list.
     */
    public void forgetDevice(DeviceInfo device) {
        if (singleDiskController != null) {
            singleDiskController.onDisconnected();
        }

        hideSingleDisk();
        transferController.requestDevice(device);
        serverManager.disconnect(device, null);

        removeDeviceInfo(device);
    }

    /**
     * Logs a disconnect for any non-null device, but deletes from the list view only when
     * takeDevice found and removed a stored entry.
     */
    private void removeDeviceInfo(DeviceInfo device) {
        DeviceInfo cachedDevice = null;
        if (device != null) {
            UarLogger.logEvent(mContext, "DeviceDisconnected");
            cachedDevice = takeDevice(device);
        }
        if (fileListView != null && cachedDevice != null) {
            fileListView.deleteDevice(cachedDevice);
        }
    }

    /**
     * Type 1 records become FileTransferItems, which are stamped, thumbnailed, stored and posted.
     * Type 2 records are built into a ShareTransfer, and any other type leaves item2 null, so
     * nothing further happens for those.
     */
    public void addFileMessage(ShareItem item, int from) {
        TransferBase item2 = null;
        String source = null;
        long duration = 0;

        switch (item.getType()) {
            case 1: {
                FileEntry entry = (FileEntry) item;
                source = entry.getFilePath();
                duration = entry.getSize();
                item2 = FileTransferItem.fromShareRecord(mContext, entry, source, duration);
                break;
            }
            case 2: {
                ShareFile shareFile = (ShareFile) item;
                int recipient = shareFile.getLength();
                int sender = shareFile.getPosition();
                int userId = UserManager.getInstanceWithContext(mContext).getId();
                // Role is 2 when the current user's id equals getLength, otherwise 1 when it
                // equals getPosition, otherwise 3; when both match, the getLength check wins.
                int role = (userId == recipient ? 2 : (userId == sender ? 1 : 3));

                item2 = new ShareTransfer(role, shareFile.isChecked());
                break;
            }
        }

        if (item2 instanceof FileTransferItem) {
            FileTransferItem fileTransferItem = (FileTransferItem) item2;
            long now = System.currentTimeMillis();
            fileTransferItem.setModifiedTime(now);
            fileTransferItem.setResumable(false);

            cacheThumbnail(fileTransferItem, source, duration);

            DbManager.getInstance().insertMessageWithTime(fileTransferItem, now);

            sendImageMessage(fileTransferItem, source, duration, from);
        }
    }

    /**
     * Logs the receive event with fileId as its from value, then posts message 130, so
     * handleReceivedMessage runs on the handler's thread with source and duration as the device
     * key.
     */
    public void sendImageMessage(FileTransferItem item, String source, long duration,
                                 int fileId) {
        reportSend(item.getFileType(), fileId);
        if (handler != null) {
            handler.sendNewMessage(source, duration, item);
        }
    }

    /**
     * File type 200 is logged as 1, 100 as 3 and any other type as 2; the channel is 1 in Wi-Fi
     * mode and 3 otherwise.
     */
    private void reportSend(int type, int from) {
        int fileType = type == 200 ? 1
                : (type == 100 ? 3 : 2);
        int channel = isWifiMode() ? 1 : 3;
        UarLogger.logReceiveFile(mContext, channel, fileType, from, 0);
    }

    /**
     * Runs only for file type 200 items that have both image dimensions and non-empty thumbnail
     * data. It scales the Base64-decoded thumbnailPath bytes to fit the message bounds and saves
     * the bitmap under the source, duration, target device and local user id.
     */
    public void cacheThumbnail(FileTransferItem item, String source, long duration) {
        if (item.getFileType() != 200) {
            return;
        }

        int maxWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_message_max_width);
        int maxHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_message_max_height);
        int minWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_message_min_width);
        int minHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_message_min_height);

        int oldWidth = item.getImageWidth();
        int oldHeight = item.getImageHeight();

        if (oldWidth == 0 || oldHeight == 0) {
            return;
        }

        String thumbnailPath = item.getThumbnailPath();
        if (TextUtils.isEmpty(thumbnailPath)) {
            return;
        }

        {
            int width = minWidth;
            int height = minHeight;
            // The size follows the aspect ratio. With a minimum of 100 and a maximum of 300 on
            // each side: ratio 0.2 is below 100/300, so width 100 and height 500; ratio 2.0 lies
            // between 1 and 3, so width 300 and height 150; ratio 0.5 reaches the last branch,
            // giving width 150 and height 300.
            float ratio = (float) oldWidth / oldHeight;
            if (ratio < (float) minWidth / maxHeight) {
                height = (int) (minWidth / ratio);
            } else if (ratio > (float) maxWidth / minHeight) {
                width = (int) (minHeight * ratio);
            } else if (ratio > (float) maxWidth / maxHeight) {
                width = maxWidth;
                height = (int) (maxWidth / ratio);
            } else {
                width = (int) (maxHeight * ratio);
                height = maxHeight;
            }

            // Invalid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that
            // BitmapFactory cannot decode give null, and the save is then skipped.
            byte[] b = Base64.decode(thumbnailPath, Base64.DEFAULT);
            Bitmap bmit;
            bmit = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (null != bmit) {
                bmit = Bitmap.createScaledBitmap(bmit, width, height, false);
                // The extreme-ratio branches can exceed a maximum, and only that side is
                // center-cropped. Ratio 4 gives 400 by 100, so cropping starts at x (400-300)/2 =
                // 50 and leaves 300 by 100; ratio 0.2 gives 100 by 500, cropped from y 100 to 100
                // by 300.
                if (width > maxWidth) {
                    bmit = Bitmap.createBitmap(bmit, (width - maxWidth) / 2, 0,
                            maxWidth, height);
                } else if (height > maxHeight) {
                    bmit = Bitmap.createBitmap(bmit, 0, (height - maxHeight) / 2, width,
                            maxHeight);
                }

                if (null != bmit) {
                    long sender = getLocalDevice().userId;
                    BitmapCache.getInstance().saveMessageBitmap(bmit, source,
                            duration, item.getTargetDevice().toString(), sender);
                }
            }
        }
    }

    /**
     * Marks the stored message keyed by presenter, target and timestamp with status 8, then lets
     * an open conversation update its copy.
     */
    public void updateMessageStatus(String presenter, String target,
                                    long timestamp) {

        DbManager.getInstance().updateMessageStatusByKey(presenter, target,
                timestamp, 8);

        if (diskController != null) {
            diskController.onFileReceived(presenter, target, timestamp);
        }
    }

    /**
     * Runs from message 130. The item joins the conversation only when diskController is showing
     * this device. The list view's notice sets its notify flag only when the item did not land in
     * that open conversation.
     */
    private void handleReceivedMessage(TransferBase content, String target, long timestamp) {
        DeviceInfo deviceInfo = findDevice(target, timestamp);

        boolean activeController = false;
        if (diskController != null) {
            activeController = diskController.isActiveDevice(deviceInfo);
            if (activeController) {
                diskController.addItem(content);
            }
        }

        if (content instanceof FileTransferItem) {
            FileTransferItem fileTransferItem = (FileTransferItem) content;
            showDeviceDialog(!activeController, deviceInfo, 1, FileMessageHelper.buildDescription(mContext, fileTransferItem.getTitle(),
                    fileTransferItem.getFileType()));
        }
    }

    /**
     * Replaces any earlier path chooser. The wrapped callback clears selectDialogShown before
     * passing the result on, so goBack stops sending back presses to a dialog that has already
     * answered.
     */
    public void showFileSelect(int type, List<String> image, final ChoosePathViewModel.ResultCallback callback) {
        selectDialog = new ChoosePathViewModel(type, image, new ChoosePathViewModel.ResultCallback() {
            @Override
            public void onResult(int code, Intent data) {
                selectDialogShown = false;
                if (callback != null) {
                    callback.onResult(code, data);
                }
            }
        });
        activityCallback.openChoosePathPage(selectDialog);
        selectDialogShown = true;
    }

    public void showFiles(List<? extends U9AbstractFile> files) {
        showFileDialog(files, null);
    }

    public void showFileDialog(List<? extends U9AbstractFile> files,
                               FileActions.ActionCallback callback) {
        FileActions fileDialog = new FileActions(this, files);
        fileDialog.setCallback(callback);
        activityCallback.openFileActionsPage(fileDialog);
    }

    public void showSearchResult() {
        activityCallback.closeSearchPage();
    }

    public void closeChooser() {
        ChooserSingleton.getInstance().close();
    }

    public void closeChooserAll() {
        ChooserSingleton.getInstance().closeAll();
    }

    /**
     * Reuses the existing ChooserActions while the panel stays open; hideQrPanel drops it, so the
     * next open builds a new one. The info panel follows the same pattern.
     */
    public void showActionPanel() {
        if (activityCallback != null) {
            qrPanelShown = true;

            if (qrPanel == null) {
                qrPanel = new ChooserActions(this);
            }
            activityCallback.openQrPanel(qrPanel);
        }
    }

    public void hideQrPanel() {
        if (activityCallback != null) {
            qrPanelShown = false;
            qrPanel = null;
            activityCallback.closeQrPanel();
        }
    }

    public void hideBrowsePanel() {
        if (activityCallback != null) {
            browsePanelShown = false;
            activityCallback.closeBrowsePanel();
        }
    }

    public void showInfoPanel() {
        if (activityCallback != null) {
            infoPanelShown = true;
            if (infoPanel == null) {
                infoPanel = new WifiDiskPresenter(this);
            }
            activityCallback.openInfoPanel(infoPanel);
        }
    }

    public void hideInfoPanel() {
        if (activityCallback != null) {
            infoPanelShown = false;
            infoPanel = null;
            activityCallback.closeInfoPanel();
        }
    }

    /**
     * Asks the user, through the main screen, for write access to the SD card's document tree.
     */
    public void requestSdCardPermission() {
        activityCallback.requestSdCardAccess();
    }

    public void openConnectGuide() {
        NewUserGuideActivity.launch(mContext);
    }

    /**
     * Does nothing while the disk panel is shown, and openDiskPanel likewise skips while the
     * single-disk panel is shown, so neither panel opens over the other.
     */
    public void openSingleDisk() {
        if (!diskShown) {
            singleDiskShown = true;
            activityCallback.openSingleDiskPanel(singleDiskController);
        }
    }

    public void showSingleDisk(DeviceInfo device) {
        setSingleDiskDevice(device);
        openSingleDisk();
    }

    private void setSingleDiskDevice(DeviceInfo device) {
        if (singleDiskController == null) {
            singleDiskController = new DeviceItemViewModel(this, device);
        } else {
            singleDiskController.setDevice(device);
        }
    }

    /**
     * Only posts message 101; closeSingleDisk clears singleDiskShown when it runs, so the flag
     * stays set until then.
     */
    public void hideSingleDisk() {
        if (singleDiskShown) {
            if (handler != null) {
                handler.sendHideDiskPanel();
            }
        }
    }

    private void closeSingleDisk() {
        if (activityCallback != null) {
            singleDiskShown = false;
            activityCallback.closeSingleDiskPanel();
        }
    }

    /**
     * Points diskController at the device and, if its panel is not shown, posts 120, which opens
     * the disk panel unless the single-disk panel is up.
     */
    public void openDisk(DeviceInfo device) {
        if (diskController == null) {
            diskController = new DeviceChatViewModel(this, device);
        } else {
            diskController.setDevice(device);
        }
        if (!diskShown && handler != null) {
            handler.sendOpenSingle();
        }
    }

    private void openDiskPanel() {
        if (singleDiskShown || activityCallback == null) {
            return;
        }
        if (!diskShown) {
            activityCallback.openDiskPanel(diskController);
            diskShown = true;
        }
    }

    /**
     * Posts 121 and refreshes the list's drafts immediately, both only while the disk panel is
     * shown and the handler exists; message 121 clears diskShown later.
     */
    public void closeDiskPanel() {
        if (diskShown) {
            if (handler != null) {
                handler.sendCloseDisk();

                if (fileListView != null) {
                    fileListView.refreshDrafts();
                }
            }
        }
    }

    private void closeDiskPanelSafely() {
        if (activityCallback != null) {
            activityCallback.closeDiskPanel();
            diskShown = false;
        }
    }

    public void notifyDevice(DeviceInfo device, String message) {
        showDeviceDialog(false, device, -1, message);
    }

    /**
     * Posted to the handler so the work runs on the handler's thread. The session manager is reset
     * and given the list view as a listener before the activity shows the session.
     */
    public void showTransferSession(final TaggedCountDownLatch request, final TransferStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WirelessDiskViewModel listView = getFileListView();
                TransferSessionManager.getInstance().reset();
                TransferSessionManager.getInstance().addListener(listView);
                activityCallback.showTransferSession(request, status);
            }
        });
    }

    public void showDeviceDialog(boolean notify, DeviceInfo device, int type, String message) {
        fileListView.notifyMessage(notify, device, type, message);
    }

    public void switchPage(int page) {
        ((MainActivity) mContext).switchPage(page);
    }

    public void openMainPanel() {
        if (activityCallback != null) {
            mainPanelShown = true;
            activityCallback.openMainPanel(this);
        }
    }

    public void hideDiskPanel() {
        if (mainPanelShown) {
            if (activityCallback != null) {
                mainPanelShown = false;
                activityCallback.closeMainPanel();
            }
        }
    }

    /**
     * A second call is ignored while the panel is open. Each open builds a new FileChooser with
     * the given type and listener.
     */
    public void showTransferPanel(FileChooser.ResultListener callback, int type) {
        if (!transferPanelShown && activityCallback != null) {
            transferPanel = new FileChooser(this, type, callback);
            activityCallback.openTransferPanel(transferPanel);
            transferPanelShown = true;
        }
    }

    public void showChooser(FileChooser.ResultListener callback, int type) {
        ChooserSingleton.getInstance().showFragment(ChooseFragment.newInstance(getDiskListController(), callback));
    }

    /**
     * Posts 140, which closes the transfer panel, only while that panel is shown; closeDisk calls
     * this when the active device disconnects.
     */
    public void showPreviewLoading() {
        if (transferPanelShown) {
            if (handler != null) {
                handler.sendCloseDialog();
            }
        }
    }

    private void closeTransferDialog() {
        if (activityCallback != null) {
            activityCallback.closeTransferPanel();
            transferPanelShown = false;
        }
    }

    public void showPreview(FileTransferItem item) {
        previewPanel = new PreviewViewModel(this, item);
        activityCallback.openPreviewPanel(previewPanel);
        previewPanelShown = true;
    }

    /**
     * Drops the preview model now; the panel itself and previewPanelShown are cleared when message
     * 150 runs.
     */
    public void closePreview() {
        if (previewPanelShown) {
            previewPanel = null;
            handler.sendClosePreview();
        }
    }

    private void closePreviewBrowser() {
        if (activityCallback != null) {
            activityCallback.closePreviewPanel();
            previewPanelShown = false;
        }
    }

    public void showSelectList(List<String> list, String currentSelect) {
        if (activityCallback != null) {
            activityCallback.openPhotoViewer(list, currentSelect);
            selectListShown = true;
        }
    }

    /**
     * The no-argument form closes the photo viewer through message 155; goBack uses it for back
     * presses.
     */
    public void showSelectList() {
        if (selectListShown) {
            handler.sendCloseSelect();
        }
    }

    private void closeSelectDialog() {
        if (activityCallback != null) {
            activityCallback.closePhotoViewer();
            selectListShown = false;
        }
    }

    public void showHelp() {
        if (!helpShown && activityCallback != null) {
            activityCallback.openHelpPanel();
            helpShown = true;
        }
    }

    public void hideHelp() {
        if (helpShown && activityCallback != null) {
            activityCallback.closeHelpPanel();
            helpShown = false;
        }
    }

    /**
     * Asks for feedback newer than the timestamp stored for this user (0 when none is stored). On
     * success it stores the reply's timestamp and appends the content, so the next query starts
     * from there. A reply missing any of the three keys throws before the store, so the stored
     * timestamp stays unchanged.
     */
    private void loadNotice() {
        final long userId = UserManager.getInstance().getId();
        String userIdStr = String.valueOf(userId);
        String macAddress = getLocalDevice().deviceId.toString();

        final long timestamp = PreferenceStore.getInstance().getBugPrefs(mContext, userId)
                .getLong("timestamp", 0);

        CloudTransferClient.getInstance().queryFeedback(
                timestamp,
                userIdStr,
                macAddress,
                new CloudTransferClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        saveFeedback((JSONObject) result);
                    }

                    public void saveFeedback(JSONObject result) {
                        try {
                            String content = result.getString("content");
                            long timestamp2 = result.getLong("timestamp");
                            String customerService = result.getString("id");
                            PreferenceStore.getInstance().getBugPrefs(mContext, userId).edit()
                                    .putLong("timestamp", timestamp2).apply();
                            JsonFileStore.getInstance().appendRecord(2, content, timestamp2,
                                    customerService);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                    }
                });
    }

    public void showProgressResId(@StringRes int resId) {
        if (activityCallback != null) {
            activityCallback.showProgressResId(resId);
        }
    }

    public void showCancelableDialog(String text, DialogInterface.OnCancelListener onCancelListener) {
        if (activityCallback != null) {
            activityCallback.showCancelableProgress(text, onCancelListener);
        }
    }

    public void dismissDialogs() {
        if (activityCallback != null) {
            activityCallback.dismissProgress();
        }
    }

    /**
     * This phone's QR code text: its address, the PIN, its server's port, its id
     * and its user. A null IP is sent as an empty string.
     */
    public String buildLocalQrCode() {
        String ip = getWifiManager().getIpAddressString();
        if (ip == null) {
            ip = "";
        }

        int pin = getPinNumber();
        String port = getTransferQueue().refreshPort() + "";
        TransferId id = new TransferId(getWifiManager().getMacAddress());
        String userId = UserManager.getInstanceWithContext(mContext).getId() + "";

        return AvatarLoader.getInstance().
                buildQrCode(ip, pin, port, id, userId);
    }

    /**
     * Without the permission, it requests it, and onRequestPermissionsResult calls back here on a
     * grant. With the permission, the scanner opens and carries this phone's QR text.
     */
    public void startScan() {
        if (hasCameraPermission()) {
            UarLogger.logEvent(mContext, "Scan");
            activityCallback.startQrScan(buildLocalQrCode(), MainActivity.REQUEST_SCAN);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, MainActivity.REQUEST_CAMERA);
        }
    }

    /**
     * Before API 23, permissions are granted at install time, so only newer versions check at
     * runtime.
     */
    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < 23 ||
                mContext.checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A JSON text whose parsed code is 4 starts a connect: directly on Wi-Fi, after a
     * metered-network confirmation when logged in off Wi-Fi, or through the login guide otherwise.
     * An http or https link opens through openWebLink. Anything else, including empty text or JSON
     * with another code, logs result 0 and shows the unsupported toast.
     */
    public void handleScanResult(String result) {
        boolean processed = false;
        if (!TextUtils.isEmpty(result)) {
            if (result.startsWith("{")) {
                final QrMessage qrMessage = QrMessage.parse(result);
                if (qrMessage.getCode() == 4) {

                    if (isWifiMode()) {
                        handleQrMessage(qrMessage);
                    } else if (isLoggedIn()) {
                        confirmMeteredQr(qrMessage);
                    } else {
                        showQrFailed();
                    }
                    processed = true;
                }
            } else if (result.startsWith("http://") || result.startsWith("https://")) {
                UarLogger.logScanResult(mContext, 2);
                activityCallback.openWebLink(result);
                processed = true;
            }
        }

        if (!processed) {
            UarLogger.logScanResult(mContext, 0);
            ToastHelper.getInstance().showMessage(R.string.msg_qr_code_error_not_support);
        }
    }

    /**
     * Versions 21 to 30 connect; for example, 25 goes on to startQrConnection. Versions above 30
     * send the user to an update check, and versions below 21 get the too-low toast.
     */
    private void handleQrMessage(QrMessage qr) {
        UarLogger.logScanResult(mContext, 1);
        qrCodeConnection = new QrConnectMessage(qr);
        int version = qrCodeConnection.getVersion();
        if (version > 30) {
            activityCallback.checkForUpdate();
        } else if (version < 21) {
            activityCallback.showToast(mContext.getString(R.string.msg_qr_connection_too_low));
        } else {
            startQrConnection(qrCodeConnection);
        }
    }

    /**
     * Shows a cancelable progress dialog, then routes mobile devices to the watcher path and all
     * other devices to the server path. The current network name comes from the hotspot
     * configuration when a hotspot is on, otherwise from the joined Wi-Fi.
     */
    private void startQrConnection(QrConnectMessage connect) {
        DeviceInfo device = buildQrDevice(connect);
        String currentSsid;
        String targetSsid = connect.getSsid();

        if (getWifiManager().isHotspotEnabled()) {
            currentSsid = getWifiManager().getHotspotConfig().SSID;
        } else {
            currentSsid = getWifiManager().getSsid();
        }

        String hint = mContext.getString(R.string.msg_common_connecting);
        // For a peer device whose target network is set and differs, the hint adds a line naming
        // the target network, followed by the current network when that is known.
        if (DeviceInfo.isPeerDevice(device)
                && !TextUtils.isEmpty(targetSsid)
                && !TextUtils.equals(targetSsid, currentSsid)) {
            hint = hint + "\n" + mContext.getString(R.string.msg_qr_connection_different_network_1,
                    targetSsid);

            if (!TextUtils.isEmpty(currentSsid)) {
                hint = hint + mContext.getString(R.string.msg_qr_connection_different_network_2,
                        currentSsid);
            }
        }
        // Cancelling abandons the attempt. The watcher gets requestDevice for the device, both
        // pending fields are cleared so later delayed messages do nothing, and the timeout and
        // cancel timers are removed.
        activityCallback.showProgressDialog(hint, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                transferController.requestDevice(device);
                qrCodeConnection = null;
                pendingDevice = null;
                if (handler != null) {
                    handler.cancelAllMessages();
                }
            }
        });

        if (connect.isMobileDevice()) {
            startQrDeviceConnect(connect, device);
        } else {
            sendQrConnect(connect, device);
        }
    }

    /**
     * Retries the QR connect if one is stored, otherwise the last direct connect. onDeviceReady
     * clears both, so after a success this does nothing.
     */
    public void retryQrConnect() {
        if (qrCodeConnection != null) {
            startQrConnection(qrCodeConnection);
        } else if (pendingDevice != null) {
            connectDevice(pendingDevice);
        }
    }

    /**
     * A missing or non-numeric user id makes Long.parseLong throw NumberFormatException.
     */
    @NonNull
    private DeviceInfo buildQrDevice(QrConnectMessage connect) {
        DeviceInfo device = DeviceInfo.create(connect.getDevice(),
                connect.getDeviceType(),
                connect.getIp(), connect.getPassword());
        device.userId = Long.parseLong(connect.getUserId());
        return device;
    }

    /**
     * When logged in, the watcher connects, the phase resets to 0 and a result request (160)
     * follows after one second. When not logged in, the phase is set to 3, so onConnectResult
     * ignores results and the 5-second timeout decides between the login guide and the retry
     * dialog.
     */
    private void startQrDeviceConnect(QrConnectMessage connect, DeviceInfo device) {
        connectState = 0;
        pendingDevice = device;
        // if no response time out
        handler.sendConnectTimeoutDelayed(5000);

        if (isLoggedIn()) {
            transferController.connectDevice(device, connect.getType());
            connectPhase = 0;
            handler.sendDelayedResultMessage(device, 1000);
        } else {
            connectPhase = 3;
            transferController.connectDevice(device, connect.getType());
        }
    }

    /**
     * When logged in, this sends the QR request, queues the 5-second timeout and a join one second
     * later, as connectDevice does. When not logged in, only the request is sent; no timer is
     * queued and the connect fields keep their old values.
     */
    private void sendQrConnect(QrConnectMessage connect, DeviceInfo device) {
        pendingDevice = device;
        if (isLoggedIn()) {
            connectState = 0;
            requestQrConnect(connect, device);

            handler.sendConnectTimeoutDelayed(5000);

            connectPhase = 0;

            handler.sendDelayedJoinMessage(device, 1000);
        } else {
            // just request a connection
            requestQrConnect(connect, device);
        }
    }

    private boolean isLoggedIn() {
        return UserManager.getInstanceWithContext(mContext).isOnline();
    }

    /**
     * On acceptance, connectState becomes 1 and the disk connects at once. On error the state
     * becomes 2, and the login guide is posted only when not logged in.
     */
    private void requestQrConnect(QrConnectMessage connect, DeviceInfo device) {
        serverManager.connectQr(getLocalDevice(), connect.getType(), device,
                new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onQrAccepted((DeviceInfo) result);
                    }

                    public void onQrAccepted(DeviceInfo result) {
                        connectState = 1;
                        connectDisk(result);
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!isLoggedIn()) {
                            showQrFailed();
                        }

                        connectState = 2;
                    }
                });
    }

    /**
     * Posted as message 103. Its dialog's button opens the account page, and the QR state is
     * cleared so a later retry has nothing to repeat.
     */
    private void showLoginGuide() {
        dismissDialogs();
        DialogManager.showConnectTimeoutDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openAccount();
            }
        });
        qrCodeConnection = null;
        qrDialogShown = false;
    }

    public void onSingleDiskConnected(DeviceInfo device) {
        connectState = 1;
        connectSingleDisk(device);
    }

    /**
     * Fires 5 seconds after an attempt starts unless it has been removed. In phase 2 or 3, a
     * computer keeps waiting when logged in and gets the login guide when not, and any other
     * device gets the retry dialog. In phase 1 the device is connected by type. In phase 0 only
     * state 3 is recorded, and any queued 15-second cancel shows the retry dialog later.
     */
    private void onConnectTimeout() {
        if (pendingDevice == null) {
            return;
        }

        connectState = 3;

        if (connectPhase == 3 || connectPhase == 2) {
            if (DeviceInfo.isComputer(pendingDevice)) {
                if (isLoggedIn()) {
                    // just wait for the login successfully
                } else {
                    showQrFailed();
                }
            } else {
                showConnectFailed();
            }
        } else if (connectPhase == 1) {
            if (DeviceInfo.isPeerDevice(pendingDevice)) {
                connectDisk(pendingDevice);
            } else {
                connectSingleDisk(pendingDevice);
            }
        }
    }

    /**
     * Queues a 15-second cancel, then sends the plain connect request, with type -1 when no QR
     * connect is pending. On error the phase becomes 2; if the attempt has already timed out or
     * errored, the retry dialog shows now, otherwise the cancel is removed and the 5-second
     * timeout decides.
     */
    private void sendDelayedJoin(DeviceInfo device) {
        if (pendingDevice == null) {
            return;
        }

        // if failed to receive response time out
        handler.sendDelayedCancelMessage(15 * 1000);

        int type = ((qrCodeConnection == null) ? -1 : qrCodeConnection.getType());
        serverManager.requestConnectSimple(device, type,
                new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResponse((Boolean) result);
                    }

                    @Override
                    public void onError(int code, String error) {
                        connectPhase = 2;

                        if (connectState == 3 ||
                                connectState == 2) {
                            showConnectFailed();
                        } else if (handler != null) {
                            handler.cancelCancelMessages();
                        }
                    }

                    public void onResponse(Boolean result) {
                    }
                });
    }

    /**
     * Used by the logged-in QR device path; it requests with the stored QR connect's type, so
     * qrCodeConnection must still be set. On error only an attempt that has already timed out
     * (state 3) shows the retry dialog at once; otherwise the cancel is removed.
     */
    private void sendDelayedResult(DeviceInfo device) {
        if (pendingDevice == null) {
            return;
        }

        // if failed to receive response time out
        handler.sendDelayedCancelMessage(15 * 1000);

        serverManager.requestConnect(qrCodeConnection.getType(), device,
                new ShareServerClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResponse((Boolean) result);
                    }

                    @Override
                    public void onError(int code, String error) {
                        connectPhase = 2;
                        if (connectState == 3) {
                            showConnectFailed();
                        } else if (handler != null) {
                            handler.cancelCancelMessages();
                        }
                    }

                    public void onResponse(Boolean result) {
                    }
                });
    }

    /**
     * Accepts a result only for the pending device. It ignores the result once the server has
     * accepted (state 1) or during a QR connect started while not logged in (phase 3). Setting
     * phase 1 marks the result as handled; success opens a peer device as a disk and any other
     * device as a single disk, and failure shows the retry dialog.
     */
    public void onConnectResult(DeviceInfo device, boolean success) {
        if (pendingDevice == null) {
            return;
        }
        if (!pendingDevice.isSameDevice(device)) {
            return;
        }

        if (connectState == 1 || connectPhase == 3) {
            return;
        }

        connectPhase = 1;

        if (connectState != 1) {
            if (success) {
                if (DeviceInfo.isPeerDevice(device)) {
                    connectDisk(device);
                } else {
                    connectSingleDisk(device);
                }
                return;
            }

            // cancel connecting sequence
            showConnectFailed();
        } else {
            connectPhase = success ? 1 : 2;
            pendingDevice = device;
        }
    }

    private void cancelConnectDelayed() {
        showConnectFailed();
    }

    /**
     * Removes the timeout and cancel timers so neither can report a second failure, then posts 102
     * for the retry dialog.
     */
    public void showConnectFailed() {
        if (handler != null) {
            handler.cancelAllMessages();
            handler.sendShowRetryDialog();
        }
    }

    public void showQrFailed() {
        if (handler != null) {
            handler.sendShowGuide();
        }
    }

    /**
     * Dismisses the progress dialog before showing retry and cancel buttons. Retry calls
     * retryQrConnect, and cancel drops the stored QR connect.
     */
    private void showTimeoutDialog() {
        if (qrDialogShown) {
            return;
        }

        qrDialogShown = true;
        dismissDialogs();

        final CommonDialog.Builder builder = new CommonDialog.Builder(activityCallback.getContext());
        builder.setMessage(R.string.msg_qr_connection_timeout_different_new)
                .setOkButton(R.string.btn_common_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryQrConnect();
                        builder.dismiss();
                    }
                })
                .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrCodeConnection = null;
                        builder.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        qrDialogShown = false;
                    }
                });
        builder.getOrCreate();
    }

    /**
     * OK continues with handleQrMessage, and cancel simply closes the dialog, leaving no connect
     * state behind.
     */
    private void confirmMeteredQr(final QrMessage qrMessage) {
        final CommonDialog.Builder builder = new CommonDialog.Builder(activityCallback.getContext());
        builder.setMessage(R.string.msg_qr_connection_metered_network_confirm)
                .setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleQrMessage(qrMessage);
                        builder.dismiss();
                    }
                })
                .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
        builder.getOrCreate();
    }

    public void showMainPage() {
        activityCallback.requestSdCardAccess();
    }

    /**
     * Holds the controller weakly so queued and delayed messages do not keep it alive, and drops
     * any message that arrives after the controller is gone. It uses the no-argument Handler
     * constructor, so it runs on the looper of the thread that calls attachContext.
     */
    private static class ConnectionHandler extends Handler {
        private WeakReference<DeviceConnectionController> controllerRef;

        ConnectionHandler(DeviceConnectionController owner) {
            controllerRef = new WeakReference<>(owner);
        }

        void sendShowRetryDialog() {
            obtainMessage(102).sendToTarget();
        }

        void sendShowGuide() {
            obtainMessage(103).sendToTarget();
        }

        void sendOpenDisk() {
            obtainMessage(100).sendToTarget();
        }

        void sendHideDiskPanel() {
            obtainMessage(101).sendToTarget();
        }

        void sendOpenSingle() {
            obtainMessage(120).sendToTarget();
        }

        void sendCloseDisk() {
            obtainMessage(121).sendToTarget();
        }

        void sendNewMessage(String presenter, long timestamp, TransferBase item) {
            obtainMessage(130, new DeviceTransfer(item, presenter, timestamp)
            ).sendToTarget();
        }

        void sendCloseDialog() {
            obtainMessage(140).sendToTarget();
        }

        void sendClosePreview() {
            obtainMessage(150).sendToTarget();
        }

        void sendCloseSelect() {
            obtainMessage(155).sendToTarget();
        }

        void sendConnectTimeoutDelayed(int timeout) {
            sendMessageDelayed(obtainMessage(170), timeout);
        }

        void sendDelayedResultMessage(DeviceInfo device, int delay) {
            sendMessageDelayed(obtainMessage(160, device), delay);
        }

        void sendDelayedJoinMessage(DeviceInfo device, int delay) {
            sendMessageDelayed(obtainMessage(165, device), delay);
        }

        void sendDelayedCancelMessage(int delay) {
            sendMessageDelayed(obtainMessage(178), delay);
        }

        void cancelConnectMessages() {
            removeMessages(170);
        }

        void cancelCancelMessages() {
            removeMessages(178);
        }

        /**
         * Removes only the 5-second timeout (170) and the 15-second cancel (178). Delayed join
         * (165) and result (160) messages still run and stop at their pendingDevice check when the
         * attempt has been cleared.
         */
        void cancelAllMessages() {
            cancelConnectMessages();
            cancelCancelMessages();
        }

        void sendDelayedStop(int delay) {
            sendMessageDelayed(obtainMessage(179), delay);
        }

        /**
         * Codes 100 to 155 open or close panels and deliver received items; 160 and 165 send the
         * result and join requests; 170 is the connect timeout; 178 is the cancel after an
         * unanswered join or result request; 179 clears list loading. Each code pair is defined
         * only here and in the send methods above, so both must change together.
         */
        @Override
        public void handleMessage(Message msg) {
            DeviceConnectionController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    controller.openSingleDisk();
                    break;
                case 101:
                    controller.closeSingleDisk();
                    break;
                case 102:
                    controller.showTimeoutDialog();
                    break;
                case 103:
                    controller.showLoginGuide();
                    break;
                case 120:
                    controller.openDiskPanel();
                    break;
                case 121:
                    controller.closeDiskPanelSafely();
                    break;
                case 130:
                    DeviceTransfer file = (DeviceTransfer) msg.obj;
                    controller.handleReceivedMessage(file.getTransfer(), file.getDeviceId(), file.getTimestamp());
                    break;
                case 140:
                    controller.closeTransferDialog();
                    break;
                case 150:
                    controller.closePreviewBrowser();
                    break;
                case 155:
                    controller.closeSelectDialog();
                    break;
                case 160:
                    controller.sendDelayedResult((DeviceInfo) msg.obj);
                    break;
                case 165:
                    controller.sendDelayedJoin((DeviceInfo) msg.obj);
                    break;
                case 170:
                    controller.onConnectTimeout();
                    break;
                case 178:
                    controller.cancelConnectDelayed();
                    break;
                case 179:
                    controller.stopLoading();
                    break;
                default:
                    break;
            }
        }
    }
}
