/*
 * Drives a chat-style screen for one peer device. It loads the stored transfer history on a
 * background executor, turns it into row view models and tracks transfer callbacks by file id. It
 * also checks whether the peer is reachable, and it sends text and picked files, with files going
 * through FileSendTask on a single-thread executor. Two parallel lists are shared: messages holds
 * the raw entries and messageItems holds the bound rows, and each change to messageItems is
 * announced with notifyPropertyChanged(53). Calls must follow this order: onCreate sets
 * transferManager, which history loading and sending need; attach creates fileSession, which
 * onResume, onPause and destroy use; destroy unregisters everything.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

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
import com.soldetra.soldetra.sharefiles.entity.TransferInfo;
import com.soldetra.soldetra.sharefiles.model.FileTransferConnection;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.MessageTransfer;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.DeviceTransferTimeout;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.FileMessageHelper;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.TransferListener;
import com.soldetra.soldetra.ui.widget.DialogManager;
import com.soldetra.soldetra.ui.widget.SettingDialog;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.TimeFormatUtils;
import com.soldetra.soldetra.utils.UarLogger;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the timeout listener for its own DeviceTransferTimeout and as the result listener for
 * the file chooser that the host opens, so both timeouts and picked files come back into this
 * object.
 */
public class DeviceChatViewModel extends BaseObservable implements DeviceTransferTimeout.TimeoutListener, FileChooser.ResultListener {
    private DeviceConnectionController host;
    private ShareServerClient serverClient;
    private DeviceInfo device;
    /**
     * Holds one row view model per entry of messages, plus at most one optional no-network row;
     * getMessageItems returns it to the bound view.
     */
    private ArrayList<FileMessageViewModel> messageItems;
    /**
     * These listeners are searched before the rows when a transfer callback arrives. A listener is
     * removed after success or cancel, but it stays after progress or failure.
     */
    private ArrayList<TransferListener> transferItems;
    /**
     * Created in attach and used by onResume, onPause and destroy, so attach must come first.
     */
    private DeviceTransferTimeout fileSession;
    private Context mContext;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * Set when the peer is unbound or when the reachability check answers anything but 100. It is
     * stored as the resumable flag of sent records, picks the link for file type 700 and is passed
     * to the transfer manager.
     */
    private boolean unbound;
    /**
     * Starts as true, so a reachability error that arrives before attach never falls back to the
     * address lookup.
     */
    private boolean mPaused = true;
    /**
     * Uses a single thread, so successive picks are sent one batch after another in pick order,
     * away from the main thread.
     */
    private ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    public ObservableBoolean expanded = new ObservableBoolean(true);
    public ObservableBoolean showOffline = new ObservableBoolean(false);
    public ObservableBoolean connecting = new ObservableBoolean(false);
    /**
     * Holds the no-network row while it is shown and is null while it is hidden, which keeps
     * showNoNetTip from adding a second copy.
     */
    private FileMessageViewModel noNetItem;
    /**
     * This path is stored in DeviceCache as the device's tag when the screen is left, and it is
     * cleared after sending text or leaving.
     */
    private String savedPath;
    /**
     * Set by destroy and cleared by onResume. While it is set, appendMessage drops entries and
     * network or reachability events are ignored.
     */
    private boolean destroyed = false;

    /**
     * Assigned in registerTransferListener and nulled in unregisterTransferListener. History
     * loading, sending, retrying and downloading all call it.
     */
    private FileTransferConnection transferManager;
    /**
     * Holds the raw entries in display order, parallel to messageItems except for the no-network
     * row; loadHistory replaces it as a whole.
     */
    private List<TransferBase> messages;

    /**
     * Only stores references and empty lists; no listener, load or timeout starts until onCreate
     * and attach.
     */
    public DeviceChatViewModel(DeviceConnectionController host, DeviceInfo deviceInfo) {
        this.host = host;
        this.serverClient = host.getServerManager();
        this.messageItems = new ArrayList<FileMessageViewModel>();
        this.transferItems = new ArrayList<TransferListener>();
        this.messages = new ArrayList<TransferBase>();
        this.device = deviceInfo;
    }

    /**
     * Fired by fileSession when its scheduled timeout elapses, and it re-runs the reachability
     * check for the current peer.
     */
    @Override
    public void onTimeout() {
        connectToDevice();
    }

    /**
     * Switches to another peer and resets the offline and connecting flags. The lists still hold
     * the old peer's entries until history is loaded again.
     */
    public void setDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
        noNetItem = null;
        showOffline.set(false);
        connecting.set(false);
    }

    /**
     * Reacts only when the event is about the shown device. The tip goes through appendMessage, so
     * it is dropped after destroy.
     */
    public void onDeviceConnected(DeviceInfo deviceInfo) {
        if (device != null && device.isSameDevice(deviceInfo)) {
            device.connected = true;
            if (messages != null)
                appendMessage(new MessageTransfer(2, MyApplication.getAppContext().getString(R.string.msg_send_file_connected)));
        }
    }

    /**
     * Runs the database query on the shared app executor rather than the caller's thread;
     * setMessageItems then notifies from that worker thread.
     */
    private void loadHistoryAsync(final DeviceInfo deviceInfo) {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadHistory(deviceInfo);
            }
        });
    }

    /**
     * Builds the whole conversation from stored records in the order the query returns them. A
     * time tip goes before each record: the first gets its smart-formatted start time and each
     * later one gets the gap since the previous record, and an empty text adds no tip. For
     * example, three records give at most six entries plus one status tip at the end.
     */
    private void loadHistory(DeviceInfo deviceInfo) {
        List<TransferTask> connections = DbManager.getInstance().queryMessages(deviceInfo.deviceId.toString(), deviceInfo.userId);
        List<TransferBase> messages = new ArrayList<TransferBase>(connections.size());
        String deviceId = deviceInfo.deviceId.toString();
        long userId = deviceInfo.userId;
        TransferTask record;
        String tips = null;
        for (int i = 0; i < connections.size(); i++) {
            record = connections.get(i);
            if (i > 0) {
                TransferTask record1 = connections.get(i - 1);
                tips = describeTimeGap(record, record1);
            } else {
                tips = TimeFormatUtils.formatSmartTime(record.getStartTime());
            }
            if (!TextUtils.isEmpty(tips)) {
                messages.add(new MessageTransfer(1, tips));
            }
            FileTransferItem message = FileTransferItem.fromRecord(record, deviceId, userId);
            // Records stored as state 2 or 9 whose task is still active in the transfer manager
            // are shown as 3 or 7. This is why onCreate must register the listener before loading.
            if (message.getState() == 2 && transferManager.isTaskActive(message)) {
                message.setState(3);
            } else if (message.getState() == 9 && transferManager.isTaskActive(message)) {
                message.setState(7);
            }
            messages.add(message);
        }
        tips = null;
        // The field takes the local list before the trailing status tip is added, so that tip also
        // ends up in messages.
        this.messages = messages;
        // A connected peer with no history gets the connected tip, and any disconnected peer gets
        // the disconnect tip. A connected peer with history gets no status tip.
        if (connections.isEmpty() && deviceInfo.connected) {
            tips = MyApplication.getAppContext().getString(R.string.msg_send_file_connected);
        } else if (!deviceInfo.connected) {
            tips = MyApplication.getAppContext().getString(R.string.tips_disconnect_device);
        }
        if (tips != null) {
            messages.add(new MessageTransfer(2, tips));
        }
        setMessageItems(messages);
    }

    /**
     * Rebuilds every row from scratch and swaps the list. Rows added earlier, including the
     * no-network row, disappear, while noNetItem keeps its old reference.
     */
    private void setMessageItems(List<TransferBase> messages) {
        ArrayList<FileMessageViewModel> childeViewModels = new ArrayList<FileMessageViewModel>();
        for (int i = 0; i < messages.size(); i++) {
            TransferBase message = messages.get(i);
            childeViewModels.add(new FileMessageViewModel(mContext, this, message));
        }
        this.messageItems = childeViewModels;
        // refresh the bound message list
        notifyPropertyChanged(53);
    }

    /**
     * Passes the earlier record's time first and the current one second, matching the loop where
     * record1 is the entry before record.
     */
    private String describeTimeGap(TransferTask record, TransferTask record1) {
        long timestamp = record.getStartTime();
        long timestamp1 = record1.getStartTime();
        return TimeFormatUtils.formatRecentTime(timestamp1, timestamp);
    }

    /**
     * registerTransferListener must run before loadHistoryAsync because loading calls
     * transferManager.isTaskActive; the avatar fetch is independent.
     */
    public void onCreate() {
        registerTransferListener();
        loadHistoryAsync(device);
        loadAvatar();
    }

    /**
     * Clears the paused flag, stores the context and anchor used by dialogs and popups, creates
     * fileSession and schedules its first timeout, then retries the login if needed.
     */
    public void attach(Context context, View container) {
        mPaused = false;
        this.mContext = context;
        this.anchorView = container;
        fileSession = new DeviceTransferTimeout(getHost().getLocalDevice(), device, this);
        fileSession.scheduleTimeout(getHost().getLocalDevice(), device);
        ensureSession();
        UarLogger.logEnterSendFilePage(mContext, 0);
    }

    /**
     * Completes the session for the local and peer devices, then clears the paused and destroyed
     * flags so that events are handled again.
     */
    public void onResume() {
        fileSession.complete(getHost().getLocalDevice(), device);
        mPaused = false;
        destroyed = false;
    }

    /**
     * Marks the model paused before cancelling the timeout, so a reachability error arriving later
     * takes the offline branch instead of looking up the address.
     */
    public void onPause() {
        mPaused = true;
        fileSession.cancelTimeout();
    }

    /**
     * Releases the session and clears both lists, the context and the anchor, then dismisses any
     * open popup. Unregistering comes last, which cancels the connection's transfer and drops
     * transferManager, so sending or downloading needs onCreate again.
     */
    public void destroy() {
        expanded.set(true);
        destroyed = true;
        messages.clear();
        anchorView = null;
        mContext = null;
        fileSession.release();
        messageItems.clear();
        dismissPopup();
        unregisterTransferListener();
    }

    /**
     * Returns the tag that canGoBack or onClickBack stored for this device in DeviceCache.
     */
    public String getShareLink() {
        return DeviceCache.getInstance().getTag(device);
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    /**
     * Flips the flag and returns the new value; for example, true becomes false and false is
     * returned.
     */
    public boolean toggleExpanded() {
        final boolean expand = !expanded.get();
        expanded.set(expand);
        return expand;
    }

    /**
     * Does nothing without a device. Otherwise it drops the saved path and the device's cached
     * tag, then sends the text.
     */
    public void sendText(String text) {
        if (device != null) {
            savedPath = null;
            DeviceCache.getInstance().removeTag(device);
            sendTextMessage(text, device);
        }
    }

    /**
     * Requests a connection to the current device. Each callback forwards to the matching handler
     * below using the file id, or the error code for failures.
     */
    private void registerTransferListener() {
        transferManager = host.getShareModel();
        transferManager.requestConnect(device, new com.soldetra.soldetra.sharefiles.listener.TransferListener() {
            @Override
            public void onProgressUpdate(TransferInfo info) {
                DeviceChatViewModel.this.onTransferProgress(info);
            }

            @Override
            public void onSucceeded(TransferInfo info) {
                DeviceChatViewModel.this.onTransferFinished(info.getFileId(), info.getSavePath());
            }

            @Override
            public void onFailed(TransferInfo info) {
                DeviceChatViewModel.this.onTransferFailed(info.getFileId(), info.getErrorCode());
            }

            @Override
            public void onCancelled(TransferInfo info) {
                DeviceChatViewModel.this.onTransferCancelled(info.getFileId());
            }
        });
    }

    /**
     * Searches transferItems first and then the rows. The first receiver that accepts the file id
     * gets the byte counts and the search stops, so an id that matches nothing is ignored.
     */
    private void onTransferProgress(TransferInfo info) {
        String fileId = info.getFileId();
        for (TransferListener item : transferItems) {
            if (item.acceptPath(fileId)) {
                item.onProgress(info.getTransferredBytes(), info.getTotalBytes());
                return;
            }
        }
        for (FileMessageViewModel item : messageItems) {
            if (item.acceptPath(fileId)) {
                item.onProgress(info.getTransferredBytes(), info.getTotalBytes());
                return;
            }
        }
    }

    /**
     * Asks the host's file manager panel, when there is one, to reload its disk page.
     */
    public void notifyFileManager() {
        if (host != null) {
            FileManagerPanel manager = host.getFileManager();
            if (manager != null)
                manager.refreshDiskPage();
        }
    }

    /**
     * A matching listener gets the saved path and is then removed, and returning right after the
     * removal ends the loop. A matching row gets the path and stays. The file manager refreshes
     * only when nothing matched.
     */
    private void onTransferFinished(String fileId, String path) {
        for (TransferListener item : transferItems) {
            if (item.acceptPath(fileId)) {
                item.onPathSelected(path);
                transferItems.remove(item);
                return;
            }
        }
        for (FileMessageViewModel item : messageItems) {
            if (item.acceptPath(fileId)) {
                item.onPathSelected(path);
                return;
            }
        }
        notifyFileManager();
    }

    /**
     * Uses the same lookup as onTransferFinished: a matched listener is cancelled and removed,
     * while a matched row is cancelled and kept.
     */
    private void onTransferCancelled(String fileId) {
        for (TransferListener item : transferItems) {
            if (item.acceptPath(fileId)) {
                item.onCancel();
                transferItems.remove(item);
                return;
            }
        }
        for (FileMessageViewModel item : messageItems) {
            if (item.acceptPath(fileId)) {
                item.onCancel();
                return;
            }
        }
    }

    /**
     * The matched listener is not removed here, so a later retry of the same file id can still
     * reach it.
     */
    private void onTransferFailed(String fileId, int error) {
        for (TransferListener item : transferItems) {
            if (item.acceptPath(fileId)) {
                item.onFailed(error);
                return;
            }
        }
        for (FileMessageViewModel item : messageItems) {
            if (item.acceptPath(fileId)) {
                item.onFailed(error);
                return;
            }
        }
    }

    /**
     * Cancels whatever the connection is transferring and drops the reference;
     * registerTransferListener must have set it before this runs.
     */
    private void unregisterTransferListener() {
        transferManager.cancelTransfer();
        transferManager = null;
    }

    /**
     * Acts only when the stored login had failed. It retries the login, and on status 0 it copies
     * the server cookie to the file server URL when secure mode is on, then has the host refresh
     * the disk list.
     */
    private void ensureSession() {
        final UserManager manager = UserManager.getInstanceWithContext(mContext);
        if (manager.isLoginFailed()) {
            manager.verifyLogin(new ResultCallback() {
                @Override
                public void callBack(int status) {
                    if (status == 0) {
                        String sessionId = ApiClient.getInstance().getServerCookie();
                        if (ServerUrls.useSecureServer) {
                            ApiClient.getInstance().setCookie(ServerUrls.fileServerUrl, sessionId);
                        }
                        host.refreshDiskList();
                    }
                }
            });
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Works on a local copy of the field and does nothing for a missing or disconnected device. An
     * unbound peer is marked offline and connecting and is checked without retry. A peer with both
     * ip and port is checked with retry allowed, and any other peer has its address looked up
     * first.
     */
    private void connectToDevice() {
        final DeviceInfo device = this.device;
        if (device != null && device.connected) {
            if (isDeviceUnbound(device)) {
                unbound = true;
                showOffline.set(unbound);
                connecting.set(true);
                connectDevice(false, device);
            } else if (!TextUtils.isEmpty(device.ip) && !TextUtils.isEmpty(device.port)) {
                connectDevice(true, device);
            } else {
                requestDeviceAddress(device);
            }
        }
    }

    /**
     * Counts as unbound when either the local user id or the peer's user id is 0; for example,
     * local id 0 is unbound whatever the peer's id is.
     */
    private boolean isDeviceUnbound(DeviceInfo deviceInfo) {
        long targetUser = deviceInfo.userId;
        long localUser = UserManager.getInstance().getId();
        return localUser == 0 || targetUser == 0;
    }

    /**
     * Ignored after destroy or without a device. An unbound peer only shows offline. For a bound
     * peer, regaining the network starts a check without retry and hides the no-network row, while
     * losing it clears the offline flag.
     */
    public void onNetworkChanged(boolean connected) {
        if (!destroyed && device != null) {
            if (isDeviceUnbound(device)) {
                unbound = true;
                showOffline.set(unbound);
            } else {
                if (connected) {
                    connectDevice(false, device);
                    hideNoNetTip();
                } else {
                    unbound = false;
                    showOffline.set(unbound);
                }
            }
        }
    }

    /**
     * Asks the server whether the peer's files are reachable. A success value of 100 makes the
     * host disconnect the peer; any other value, unless destroyed, marks the peer offline and ends
     * connecting. On error, a call that allows retry and is not paused falls back to the address
     * lookup; otherwise offline shows only while connecting, and the flags are cleared.
     */
    private void connectDevice(final boolean allowRetry, DeviceInfo device) {
        final DeviceInfo target = device;
        if (target != null) {
            ServerClient.getInstance().checkFileAccessible(target, new ServerClient.ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    handleConnectResult((Integer) response);
                }

                public void handleConnectResult(Integer response) {
                    if (response.intValue() == 100) {
                        host.disconnectDevice(target);
                    } else if (!destroyed) {
                        unbound = true;
                        showOffline.set(unbound);
                        if (connecting.get()) {
                            connecting.set(false);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (allowRetry && !mPaused) {
                        requestDeviceAddress(target);
                    } else {
                        if (connecting.get()) {
                            showOffline.set(true);
                        } else {
                            unbound = false;
                            showOffline.set(unbound);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts fetching the peer's profile with no callback, so the avatar can be drawn later by
     * loadDeviceIcon.
     */
    private void loadAvatar() {
        if (device != null) {
            AvatarLoader.getInstance().fetchProfile(device.userId, null);
        }
    }

    /**
     * Asks the share server for the peer's address and writes ip, port and network state onto the
     * device object. It then checks reachability without retry, so a repeated error cannot loop
     * back here. The cache and the database are updated only when both ip and port are non-empty.
     */
    private void requestDeviceAddress(DeviceInfo device) {
        final DeviceInfo target = device;
        if (target != null) {
            serverClient.askNetwork(target, new ShareServerClient.ResultCallback() {
                @Override
                public void onSuccess(Object stringStringHashMap) {
                    handleAddress((HashMap) stringStringHashMap);
                }

                public void handleAddress(HashMap<String, String> data) {
                    if (data != null) {
                        final String ip = data.get("ip");
                        final String port = data.get("port");
                        // The map must contain a numeric networkState, since Integer.parseInt
                        // throws NumberFormatException for null or non-numeric text.
                        final int state = Integer.parseInt(data.get("networkState"));
                        target.ip = ip;
                        target.port = port;
                        target.networkState = state;
                        connectDevice(false, target);
                        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
                            return;
                        }
                        DeviceCache.getInstance().updateDevice(target, ip, port, state);
                        DbManager.getInstance().updateColloquyNames(target.deviceId.toString(), target.userId, ip, port);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    unbound = false;
                    showOffline.set(unbound);
                }
            });
        }
    }

    /**
     * Consumes the first-show flag. On the first call the permission dialog appears and leaving is
     * refused; later calls store the saved path as the device's tag and allow it. For example, the
     * first call returns false and the next returns true.
     */
    public boolean canGoBack() {
        boolean first = PreferenceStore.getInstance().consumeFirstShowSendFileView(mContext);
        if (first) {
            showPermissionDialog();
            return false;
        }
        DeviceCache.getInstance().setTag(device, savedPath);
        savedPath = null;
        return true;
    }

    /**
     * Follows the same first-show rule as canGoBack but closes the panel itself; the keyboard is
     * hidden first, even when the dialog appears instead.
     */
    public void onClickBack() {
        KeyboardUtils.hideKeyboard(anchorView);
        boolean first = PreferenceStore.getInstance().consumeFirstShowSendFileView(mContext);
        if (first) {
            showPermissionDialog();
        } else {
            DeviceCache.getInstance().setTag(device, savedPath);
            savedPath = null;
            host.closeDiskPanel();
        }
    }

    /**
     * Highlights the message from character 30 to its end, so the text must be at least 30
     * characters long; the setting button opens the system permission settings.
     */
    private void showPermissionDialog() {
        final String content = mContext.getString(R.string.message_dialog_desc_setting_permission);
        int len = content.length();
        SettingDialog dialog = new SettingDialog(mContext);
        dialog.show();
        dialog.setHighlightedMessage(content, 30, len);
        dialog.setSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openPermissionSettings(mContext);
            }
        });
    }

    /**
     * Logs the event and opens the host's transfer panel with this model as the listener; the
     * picked files come back through onResult.
     */
    public void onSendFileClick() {
        UarLogger.logEvent(mContext, "SendFile");
        openFilePicker();
    }

    public void onMoreClick() {
        showMenu();
    }

    /**
     * Resets in-progress rows and logs their stored state before the device is nulled, because
     * logTransfer reads the device's ids.
     */
    public void clearDevice() {
        cancelPendingTransfers();
        device = null;
        messageItems.clear();
        messages.clear();
    }

    /**
     * Reacts only for the shown device. Disconnection is shown through the appended tip, so the
     * offline flag is cleared.
     */
    public void onDeviceDisconnected(DeviceInfo deviceInfo) {
        if (messages != null && device != null && device.isSameDevice(deviceInfo)) {
            device.connected = false;
            showDisconnectedTip();
            showOffline.set(false);
        }
    }

    private void showDisconnectedTip() {
        appendMessage(new MessageTransfer(2, MyApplication.getAppContext().getString(R.string.tips_disconnect_device)));
    }

    /**
     * Each row still in progress is reset to not downloaded, and its stored record is set to state
     * 6, keyed by the message's target device id.
     */
    private void cancelPendingTransfers() {
        for (FileMessageViewModel item : messageItems) {
            if (item.isInProgress()) {
                item.resetToNotDownloaded();
                String fileId = ((FileTransferItem) item.getMessage()).getTargetDevice().toString();
                logTransfer(device, fileId, 6);
            }
        }
    }

    /**
     * Returns true only for a non-null device that matches the given one while the model is not
     * destroyed.
     */
    public boolean isActiveDevice(DeviceInfo deviceInfo) {
        boolean valid = !destroyed;
        if (device == null) {
            return false;
        } else if (valid && device.isSameDevice(deviceInfo)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends only when the result is RESULT_OK and the "Result" list is present; every other result
     * is ignored.
     */
    @Override
    public void onResult(int resultCode, Intent params) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList items = params.getParcelableArrayListExtra("Result");
            if (items != null) {
                sendFiles(items, device);
            }
        }
    }

    /**
     * In wifi mode the batch goes straight to the executor. Otherwise a confirm dialog comes
     * first, and only confirming queues the batch; cancelling or dismissing drops it.
     */
    private void sendFiles(final List<? extends U9AbstractFile> items, final DeviceInfo target) {
        if (host.isWifiMode()) {
            fileExecutor.execute(new FileSendTask(items, device, this));
        } else {
            DialogManager.getInstance().init(mContext).setCallback(new DialogManager.DialogCallback() {
                @Override
                public void onConfirm() {
                    fileExecutor.execute(new FileSendTask(items, target, DeviceChatViewModel.this));
                }

                @Override
                public void onCancel() {
                    //no op
                }

                @Override
                public void onDismissed() {
                    //no op
                }
            }).showConfirmDialog();
        }
    }

    /**
     * Returns the new row's index, or -1 when appendMessage dropped the entry.
     */
    private <Msg extends TransferBase> int addItemAndGetPosition(Msg msg) {
        return appendMessage(msg);
    }

    public <Msg extends TransferBase> void addItem(Msg msg) {
        appendMessage(msg);
    }

    /**
     * Puts a time tip before a new file entry. The tip is based on the modified time of the newest
     * file entry, or a now label when there is none, and an empty text adds no tip.
     */
    private void addTimeTip() {
        FileTransferItem item = getLastFileMessage();
        if (item != null) {
            String tip = TimeFormatUtils.formatTimestamp(item.getModifiedTime(), true);
            if (!TextUtils.isEmpty(tip)) {
                addTipMessage(tip);
            }
        } else {
            String tip = TimeFormatUtils.formatNowLabel();
            if (!TextUtils.isEmpty(tip)) {
                addTipMessage(tip);
            }
        }
    }

    private void addTipMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            MessageTransfer message = new MessageTransfer(1, content);
            appendMessage(message);
        }
    }

    /**
     * Walks backwards from the end and skips tips until it finds the newest file entry; it returns
     * null when there is none.
     */
    private FileTransferItem getLastFileMessage() {
        int index = messages.size() - 1;
        if (messages != null && messages.size() != 0) {
            while (index >= 0) {
                TransferBase message = messages.get(index);
                if (message instanceof FileTransferItem) {
                    return (FileTransferItem) message;
                }
                index--;
            }
        }
        return null;
    }

    /**
     * Adds at most one such row at a time and only to messageItems, never to messages, so
     * setMessageItems drops it from the view.
     */
    public void showNoNetTip() {
        if (noNetItem == null) {
            MessageTransfer message = new MessageTransfer(3, DisplayUtils.getString(R.string.tips_msg_no_net));
            noNetItem = new FileMessageViewModel(mContext, this, message);
            messageItems.add(noNetItem);
            notifyPropertyChanged(53);
        }
    }

    public void hideNoNetTip() {
        if (noNetItem != null) {
            messageItems.remove(noNetItem);
            notifyPropertyChanged(53);
            noNetItem = null;
        }
    }

    /**
     * This is the single path for adding entries after the load. Entries are dropped after
     * destroy, and file entries must belong to the shown device. A file entry gets its time tip
     * first, so the tip lands just above it. The new row goes at the end: with 4 rows it is placed
     * at position 4, and 4 is returned.
     */
    private <Msg extends TransferBase> int appendMessage(Msg msg) {
        if (destroyed) {
            return -1;
        }
        if (msg instanceof FileTransferItem) {
            FileTransferItem item = (FileTransferItem) msg;
            // only messages of the current device belong to this chat
            if (!TextUtils.equals(item.getTimestamp() + item.getDeviceId(), device.userId + device.deviceId.toString())) {
                return -1;
            }
            addTimeTip();
        }
        messages.add(msg);
        int position = messageItems.size();
        FileMessageViewModel item = new FileMessageViewModel(mContext, this, msg);
        messageItems.add(position, item);
        notifyPropertyChanged(53);
        return position;
    }

    /**
     * Reacts only for the shown device, when the name and size match and the model is not
     * destroyed. A row found by file id or target id is marked downloaded, and the stored record
     * gets state 8 whether or not a row is shown.
     */
    public void onFileReceived(final String fileId, String pathName, long size) {
        if (!destroyed && device != null && device.matches(pathName, size)) {
            FileMessageViewModel item = findItemByTarget(new TransferId(fileId));
            if (item != null) {
                item.markDownloaded();
            }
            logTransfer(device, fileId, 8);
        }
    }

    /**
     * Updates the stored record keyed by the given id together with the device's id and user id.
     */
    private void logTransfer(DeviceInfo device, String deviceId, int state) {
        DbManager.getInstance().updateMessageStatusByKey(deviceId, device.deviceId.toString(), device.userId, state);
    }

    /**
     * Draws the peer user's avatar, and draws nothing when no device is set.
     */
    public void loadDeviceIcon(ImageView avatar) {
        if (device != null) {
            AvatarLoader.getInstance().loadAvatar(avatar, device.userId, false, 1);
        }
    }

    /**
     * Draws the local user's avatar, though it still draws nothing when no device is set.
     */
    public void loadUserIcon(ImageView avatar) {
        if (device != null) {
            AvatarLoader.getInstance().loadAvatar(avatar, UserManager.getInstance().getId(), false, 1);
        }
    }

    /**
     * Falls back to a default name when no device is set; that needs mContext from attach.
     */
    public String getUserName() {
        if (device != null) {
            return device.userName;
        }
        return mContext.getString(R.string.title_default_name);
    }

    public String getDeviceName() {
        if (device != null) {
            return device.deviceName;
        }
        return null;
    }

    public List<FileMessageViewModel> getMessageItems() {
        return messageItems;
    }

    /**
     * Sent entries (from 1) open through handleOpen. Received entries (from 2) open when in state
     * 8 and otherwise preview unless their file type is 200. Any other from value does nothing.
     */
    public void onItemClick(FileTransferItem message) {
        if (message.getFrom() == 1) {
            handleOpen(message);
        } else if (message.getFrom() == 2) {
            if (message.getState() == 8) {
                handleOpen(message);
            } else if (message.getFileType() != 200) {
                host.showPreview(message);
            }
        }
    }

    /**
     * File type 200 opens a selection list over every such key with this message's key
     * preselected; any other type opens a preview.
     */
    private void handleOpen(FileTransferItem message) {
        if (message.getFileType() == 200) {
            String fileKey = buildRouteKey(message);
            host.showSelectList(getFileKeys(), fileKey);
        } else {
            host.showPreview(message);
        }
    }

    /**
     * Builds the key from the note plus a direction suffix; for example, note "g1" sent gives
     * "g1>>>to" and received gives "g1>>>from".
     */
    private String buildRouteKey(FileTransferItem message) {
        String groupId = message.getNote();
        return message.getFrom() == 1 ? groupId + ">>>to" : groupId + ">>>from";
    }

    /**
     * Collects keys only from type 200 entries with a non-empty note, in message order, and
     * duplicates are kept.
     */
    public List<String> getFileKeys() {
        List<String> keys = new ArrayList<String>();
        for (TransferBase item : messages) {
            if (item instanceof FileTransferItem) {
                FileTransferItem message = (FileTransferItem) item;
                if (message.getFileType() == 200 && !TextUtils.isEmpty(message.getNote())) {
                    keys.add(buildRouteKey(message));
                }
            }
        }
        return keys;
    }

    private void openFilePicker() {
        host.showTransferPanel(this, 1);
    }

    /**
     * Cuts the text to 300 characters, so 350 characters send the first 300 and exactly 300 stay
     * as they are. The host is notified with the cut text before the record is stored and sent.
     */
    private void sendTextMessage(String content, DeviceInfo device) {
        if (content.length() >= 300) {
            content = content.substring(0, 300);
        }
        FileTransferItem item = FileTransferItem.fromNameAndPath(content, device.deviceId.toString(), device.userId);
        getHost().notifyDevice(device, content);
        sendMessage(item, device);
    }

    /**
     * Turns the whole batch into one entry whose title is built from the first file's base name;
     * the list must not be empty.
     */
    private void sendMergedFiles(List<U9AbstractFile> items, DeviceInfo target) {
        String fileName = FileMessageHelper.getBaseName(items.get(0));
        String title = mContext.getString(R.string.msg_file_merge_desc, fileName);
        FileTransferItem message = FileTransferItem.fromFiles(title, items, target.deviceId.toString(), target.userId);
        sendMessage(message, target);
    }

    /**
     * Records plain files as recent with 3, then sends one entry for the file; the item must be a
     * U9File for the cast.
     */
    private void sendSingleFile(U9AbstractFile item, DeviceInfo target) {
        if (item.isFile()) {
            DbManager.getInstance().saveRecentFile(item, 3);
        }
        FileTransferItem message = FileTransferItem.fromLocalFile((U9File) item, target.deviceId.toString(), target.userId);
        sendMessage(message, target);
    }

    /**
     * Order matters. The record is stored with state 2 and the unbound flag before any dispatch,
     * so it exists even if sending fails. Only a connected peer moves it to 0 and dispatches it.
     * The row is shown after that, on the main thread, since the lists are bound to the views.
     */
    @WorkerThread
    private void sendMessage(final FileTransferItem message, DeviceInfo device) {
        FileMessageHelper.fillPayload(message);
        message.setModifiedTime(System.currentTimeMillis());
        message.setState(2);
        DbManager.getInstance().saveRecentFile(message, unbound);
        message.setResumable(unbound);

        if (device.connected) {
            message.setState(0);
            dispatchMessage(message, device);
        } else {
            message.setState(2);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addItemAndGetPosition(message);
                WifiHelper wifiHelper = WifiHelper.getInstance(mContext);
                if (!wifiHelper.isNetworkConnected()) {
                    showNoNetTip();
                }
            }
        });
    }

    /**
     * File type 700 goes through one of two clients, chosen by the unbound flag; every other type
     * is handed to the transfer manager along with that flag.
     */
    private void dispatchMessage(FileTransferItem message, DeviceInfo device) {
        if (message.getFileType() == 700) {
            if (unbound) {
                sendViaPrimaryLink(message, device);
            } else {
                sendViaSecondaryLink(message, device);
            }
        } else {
            transferManager.onTaskUpdate(message, device, unbound);
        }
    }

    /**
     * On success the stored record gets 1 and the row gets the finished callback; on error it gets
     * 2 and the failed callback with code 2. The row is touched only while this device is still
     * the shown one.
     */
    private void sendViaPrimaryLink(final FileTransferItem message, final DeviceInfo device) {
        final String deviceId = message.getTargetDevice().toString();
        ServerClient.getInstance().sendTextMessage(device, message, new ServerClient.ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                onSendSuccess((Boolean) response);
            }

            public void onSendSuccess(Boolean data) {
                DbManager.getInstance().updateMessageStatusByKey(deviceId, device.deviceId.toString(), device.userId, 1);
                if (device.isSameDevice(DeviceChatViewModel.this.device)) {
                    onTransferFinished(deviceId, null);
                }
            }

            @Override
            public void onError(int i, String s) {
                DbManager.getInstance().updateMessageStatusByKey(deviceId, device.deviceId.toString(), device.userId, 2);
                if (device.isSameDevice(DeviceChatViewModel.this.device)) {
                    onTransferFailed(deviceId, 2);
                }
            }
        });
    }

    /**
     * Mirrors sendViaPrimaryLink through the cloud client, with the same stored states and the
     * same rule that only the shown device's rows are updated.
     */
    private void sendViaSecondaryLink(final FileTransferItem message, final DeviceInfo device) {
        final String deviceId = message.getTargetDevice().toString();
        CloudTransferClient.getInstance().sendTextMessage(device, message, new CloudTransferClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onSendSuccess((Boolean) data);
            }

            public void onSendSuccess(Boolean data) {
                DbManager.getInstance().updateMessageStatusByKey(deviceId, device.deviceId.toString(), device.userId, 1);
                if (device.isSameDevice(DeviceChatViewModel.this.device)) {
                    onTransferFinished(deviceId, null);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DbManager.getInstance().updateMessageStatusByKey(deviceId, device.deviceId.toString(), device.userId, 2);
                if (device.isSameDevice(DeviceChatViewModel.this.device)) {
                    onTransferFailed(deviceId, 2);
                }
            }
        });
    }

    /**
     * Does nothing for a disconnected device. The row's progress is restored from the stored byte
     * counts before retrying, and off wifi this waits until the user confirms.
     */
    public void resumeItem(final FileMessageViewModel item) {
        if (device.connected) {
            if (host.isWifiMode()) {
                FileTransferItem data = (FileTransferItem) item.getMessage();
                item.onProgress(data.getTransferredBytes(), data.getTotalBytes());
                retryTransfer(data);
            } else {
                DialogManager.getInstance().init(mContext).setCallback(new DialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        FileTransferItem data = (FileTransferItem) item.getMessage();
                        item.onProgress(data.getTransferredBytes(), data.getTotalBytes());
                        retryTransfer(data);
                    }

                    @Override
                    public void onCancel() {
                        //no op
                    }

                    @Override
                    public void onDismissed() {
                        //no op
                    }
                }).showConfirmDialog();
            }
        }
    }

    /**
     * File type 700 is dispatched again exactly as when it was sent; other types go to onTaskDone
     * with the unbound flag.
     */
    public void retryTransfer(FileTransferItem message) {
        if (message.getFileType() == 700) {
            dispatchMessage(message, device);
        } else {
            transferManager.onTaskDone(message, device, unbound);
        }
    }

    /**
     * Compares with equals and returns the first matching row, or null.
     */
    @Nullable
    public FileMessageViewModel findItemByMessage(TransferBase b) {
        for (FileMessageViewModel item : messageItems) {
            if (item.getMessage().equals(b)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches a file entry when either its file id or its target device id equals the given id;
     * tips never match.
     */
    @Nullable
    private FileMessageViewModel findItemByTarget(TransferId targetDevice) {
        for (FileMessageViewModel item : messageItems) {
            TransferBase message = item.getMessage();
            if (message instanceof FileTransferItem) {
                FileTransferItem item1 = (FileTransferItem) message;
                if (item1.getFileId().equals(targetDevice) || item1.getTargetDevice().equals(targetDevice)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Marks the row for this entry as downloaded when it is shown.
     */
    public void refreshItem(FileTransferItem message) {
        FileMessageViewModel item = findItemByMessage(message);
        if (item != null) {
            item.markDownloaded();
        }
    }

    /**
     * Keeps the popup in the field so dismissPopup can close it; this needs mContext and
     * anchorView from attach.
     */
    public void showItemMenu(final FileMessageViewModel item) {
        popupWindow = PopupHelper.showResendMenu(mContext, this, item);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupHelper.dimWindowWhileShowing(mContext, popupWindow);
    }

    public void showMenu() {
        popupWindow = PopupHelper.showDisconnectMenu(mContext, this, host, device);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupHelper.dimWindowWhileShowing(mContext, popupWindow);
    }

    /**
     * In wifi mode the download starts at once; otherwise it waits for the confirm dialog.
     */
    public void onDownloadClick(FileTransferItem message) {
        if (host.isWifiMode()) {
            downloadFile(message);
        } else {
            withPermission(false, message);
        }
    }

    /**
     * In wifi mode the redownload menu shows at once; otherwise it shows only after confirming.
     */
    public void onOpenClick(FileTransferItem message) {
        if (host.isWifiMode()) {
            showItemPopup(message);
        } else {
            withPermission(true, message);
        }
    }

    private void showItemPopup(final FileTransferItem item) {
        popupWindow = PopupHelper.showRedownloadMenu(mContext, this, item);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupHelper.dimWindowWhileShowing(mContext, popupWindow);
    }

    /**
     * The final path is fixed once in the note, from the download directory plus the title passed
     * through getUniquePath, and later calls keep it. The transfer itself writes to a temp file
     * keyed by the target id and title. The row restarts, the record is marked 9, and then the
     * transfer starts.
     */
    public void downloadFile(FileTransferItem item) {
        if (TextUtils.isEmpty(item.getNote())) {
            String savePath = BitmapCache.getInstance().getDownloadDir() + File.separator + item.getTitle();
            item.setNote(FileUtils2.getUniquePath(savePath));
        }
        String savePath = BitmapCache.getInstance().getTempFile(item.getTargetDevice().toString(), item.getTitle()).getPath();
        FileMessageViewModel messageItem = findItemByMessage(item);
        if (messageItem != null) {
            messageItem.restartDownload();
        }
        final String deviceId = item.getTargetDevice().toString();
        logTransfer(device, deviceId, 9);
        transferManager.sendFileTo(device, item, savePath);
    }

    /**
     * Confirming shows the popup when show is true and starts the download when it is false;
     * cancelling or dismissing does nothing.
     */
    private void withPermission(final boolean show, final FileTransferItem item) {
        DialogManager.getInstance().init(mContext).setCallback(new DialogManager.DialogCallback() {
            @Override
            public void onConfirm() {
                if (show) {
                    showItemPopup(item);
                } else {
                    downloadFile(item);
                }
            }

            @Override
            public void onCancel() {
                //no op
            }

            @Override
            public void onDismissed() {
                //no op
            }
        }).showConfirmDialog();
    }

    /**
     * Uses the same connection call as cancelTransfer with the message's target id; the list rows
     * are not changed here.
     */
    public void deleteMessage(FileTransferItem item) {
        transferManager.replyTo(device, item.getTargetDevice().toString());
    }

    /**
     * Stops the running upload or download of this message; the caller shows the new state.
     */
    public void cancelTransfer(FileTransferItem item) {
        transferManager.replyTo(device, item.getTargetDevice().toString());
    }

    public DeviceConnectionController getHost() {
        return host;
    }

    @Nullable
    public DeviceInfo getDevice() {
        return device;
    }

    /**
     * Runs on fileExecutor and holds the view model only weakly, so a queued batch does not keep
     * it alive; the task exits when the model is gone.
     */
    private static class FileSendTask implements Runnable {
        private WeakReference<DeviceChatViewModel> activityRef;
        private List<? extends U9AbstractFile> files;
        private DeviceInfo targetDevice;

        public FileSendTask(List<? extends U9AbstractFile> files, DeviceInfo deviceInfo, DeviceChatViewModel model) {
            this.files = files;
            this.activityRef = new WeakReference<DeviceChatViewModel>(model);
            this.targetDevice = deviceInfo;
        }

        @Override
        public void run() {
            final DeviceChatViewModel viewModel = activityRef.get();
            if (viewModel == null) return;

            // count is the number of picked files; lastFile ends up as the file that describes the
            // batch to the host, or null when none was sent.
            int count = files.size();
            U9File firstEmpty = null;
            int emptyCount = 0;
            U9AbstractFile lastFile = null;
            String error = null;
            // A batch of more than one file is sent as one merged entry without checking sizes,
            // and its first file describes the batch.
            if (count > 1) {
                lastFile = files.get(0);
                viewModel.sendMergedFiles((List<U9AbstractFile>) files, targetDevice);
            } else {
                // Reached only when count is 0 or 1. A zero-byte file is counted and remembered
                // instead of sent, so one empty pick sends nothing and leaves lastFile null.
                int lastValidIndex = -1;
                for (int i = 0; i < count; i++) {
                    U9AbstractFile file = files.get(i);
                    // empty files are not sent, only reported
                    if (file.getSize() == 0) {
                        if (firstEmpty == null) {
                            firstEmpty = (U9File) file;
                        }
                        emptyCount++;
                    } else {
                        viewModel.sendSingleFile(file, targetDevice);
                        lastValidIndex = i;
                    }
                }
                if (lastValidIndex != -1) {
                    lastFile = files.get(lastValidIndex);
                }
            }

            // Builds the error tip from the first empty file's trimmed name, cut to 8 characters,
            // so "report_final.pdf" becomes "report_f". "..." is appended when more than one empty
            // file was counted.
            if (emptyCount > 0 && firstEmpty != null) {
                String fileName = firstEmpty.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.trim().length() > 8) {
                    fileName = fileName.trim().substring(0, 8);
                }
                if (emptyCount > 1) fileName = fileName + "...";
                error = MyApplication.getAppContext().getString(R.string.tips_file_error, fileName);

                final MessageTransfer tip = new MessageTransfer(2, error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.appendMessage(tip);
                    }
                });
            } else if (!targetDevice.connected) {
                // When there is no empty-file tip and the target is disconnected, the disconnect
                // tip is posted to the main thread instead.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.showDisconnectedTip();
                    }
                });
            }

            // Tells the host about the batch using a description of lastFile, flagged as merged
            // when count is over 1. The fallback is the error text, which is null when nothing was
            // sent and no file was empty.
            String positive = lastFile != null ? FileMessageHelper.describeFile(lastFile, count > 1) : error;
            viewModel.getHost().notifyDevice(targetDevice, positive);
        }
    }
}
