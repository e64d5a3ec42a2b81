/*
 * Keeps one Socket.IO push connection for the signed-in user and routes each incoming push to a
 * notifier. A start request posts message 10 to a private background handler thread, which fetches
 * an alias and tag over HTTP and then opens the socket with the session cookie, tag and alias in
 * its query. Each push event is acknowledged, checked against its deadline and its target user,
 * device id and device type, then routed by pushType to a handler that reads the JSON fields and
 * calls the matching notifier method. Connection errors and failed fetches share one retry counter
 * that queues another fetch while the count stays below five.
 */
package com.soldetra.soldetra.sharefiles.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.core.TimeSync;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ApiRequest;
import com.soldetra.soldetra.server.ResponseCallback;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiHelper;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose background handler thread is started once in the constructor; stop() clears
 * queued messages but leaves that thread running.
 */
public final class PushManager {

    /**
     * Current connection, replaced on each connectSocket call; closeSocket detaches it but does
     * not clear the field.
     */
    private Socket socket;
    /**
     * Shared by scheduleRetry and the non-zero reply branch of fetchPushConfig; it is reset to 0
     * only after a reply with code 0.
     */
    private int retryCount = 0;
    /**
     * Receives every decoded push; while it is null, reportCode and each per-type handler return
     * without reading the message.
     */
    private DevicePushNotifier listener;

    /**
     * Held weakly so the manager does not keep the context alive. init must be called before any
     * message 20 is handled, because dispatchMessages dereferences this field.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Runs on the worker thread: message 10 runs fetchPushConfig, and message 20 passes its obj
     * list to dispatchMessages.
     */
    private Handler mHandler;

    /**
     * Connect and disconnect only log; reconnecting after a drop is left to the socket's
     * reconnection option set in connectSocket.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.JPUSH.error("call: connect");
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.JPUSH.error("call: disconnect");
        }
    };

    /**
     * Error, connect error and connect timeout each count one retry and, while the count is below
     * five, queue another alias and tag fetch ten seconds later.
     */
    private Emitter.Listener onSocketError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.JPUSH.error("call: socketError");
            scheduleRetry();
        }
    };

    private Emitter.Listener onConnError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.JPUSH.error("call: connError");
            scheduleRetry();
        }
    };

    private Emitter.Listener onConnTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.JPUSH.error("call: connTimeout");
            scheduleRetry();
        }
    };

    /**
     * Expects the message as a JSON string in the first argument and an Ack as the last. The ack
     * is sent before dispatch, so the server gets it even if handling fails later. A wrong
     * argument type or invalid JSON throws before the ack call, so such an event is printed and
     * dropped without an ack. This runs in the socket's callback, not on mHandler.
     */
    private Emitter.Listener onPushEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                String msg = (String) args[0];
                AppLogger.JPUSH.error("socket handleU9Message: msg=" + msg);

                JSONObject msgObj = new JSONObject(msg);
                Ack cb = (Ack) args[args.length - 1];
                cb.call("ACK");
                dispatchPush(msgObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Delivery target for batched messages; it starts as a no-op sender and is not reassigned in
     * this class.
     */
    private PushSender messageHandler = new NoOpPushSender();
    /**
     * Push ids already handled. add returns false for a repeat, which is how the handlers drop
     * duplicates. Entries are not removed in this class.
     */
    private Set<String> pushIdSet = new HashSet<>();

    /**
     * Work runs on a dedicated HandlerThread so the HTTP fetch and batch delivery stay off the
     * caller's thread; message codes other than 10 and 20 are ignored.
     */
    private PushManager() {
        HandlerThread thread = new HandlerThread("U9PushManager:Work");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        fetchPushConfig();
                        break;
                    case 20:
                        // Unchecked cast: whoever sends message 20 must put a List of String in
                        // obj.
                        List<String> pendingMsgList = (List<String>) msg.obj;
                        dispatchMessages(pendingMsgList);
                        break;
                }
            }
        };
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE, and so starts the handler thread, on the first
     * getInstance call and only once.
     */
    private static class InstanceHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return PushManager.InstanceHolder.INSTANCE;
    }

    /**
     * Stores the context weakly; within this class, only dispatchMessages reads it.
     */
    public void init(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    /**
     * The context is only forwarded to stop. When the user is offline, the socket is closed and
     * pending work is cleared; otherwise a fetch is queued.
     */
    public void start(Context context) {
        if (!UserManager.getInstance().isOnline()) {
            stop(context);
            return;
        }
        // Queued rather than called inline so fetchPushConfig runs on the worker thread; repeated
        // starts queue repeated fetches, and each successful fetch reconnects.
        Message.obtain(mHandler, 10).sendToTarget();
    }

    /**
     * Closes the socket first, then removes every queued message, including delayed retries, so no
     * queued fetch reopens the connection afterwards. retryCount is left unchanged.
     */
    public void stop(Context context) {
        AppLogger.JPUSH.debug("push stopped.");
        closeSocket();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void refresh(Context context) {
        /*
        * if is user online, try create socket instance.
        * if not, try destroy socket instance(if created).
        * */
        UserManager userManager = UserManager.getInstanceWithContext(context);
        if (userManager.isOnline()) {
            start(context);
        } else {
            stop(context);
        }
    }

    /**
     * Replaces any existing socket with a new one. If no server cookie exists, it returns after
     * closing the old socket and without connecting.
     */
    private void connectSocket(String tag, String alias) {
        AppLogger.JPUSH.error("initSocket");
        try {
            if (socket != null) {
                closeSocket();
                socket = null;
            }
            String cookieStr = ApiClient.getInstance().getServerCookie();
            if (cookieStr == null) {
                return;
            }
            // Takes the text after the first '=' as the session id, so "name=abc" gives "abc".
            // Without an '=' the id is empty, and anything after a second '=' is cut off, so
            // "a=b=c" gives "b".
            String[] cookies = cookieStr.split("=");
            String sessionId = "";
            if (cookies.length > 1) {
                sessionId = cookies[1];
            }
            IO.Options opts = new IO.Options();
            // forceNew makes IO.socket build a fresh manager instead of reusing a cached one for
            // the same URL; reconnection lets the library retry on its own alongside the manual
            // retries.
            opts.forceNew = true;
            opts.reconnection = true;
            opts.path = "/u9disk/push/";
            // Tag and alias are inserted as given, so they must not contain & or = if the query
            // fields are to stay separate.
            opts.query = "sessionId=" + sessionId + "&tag="+ tag +"&alias="+ alias;
            socket = IO.socket(ServerUrls.fileServerFallbackUrl, opts);
            // Listeners are registered before connect so no early event is missed; closeSocket
            // removes this same set.
            socket.on("connect", onConnect);
            socket.on("disconnect", onDisconnect);
            socket.on("error", onSocketError);
            socket.on("connect_error", onConnError);
            socket.on("connect_timeout", onConnTimeout);
            socket.on("pushEvent", onPushEvent);
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects, then detaches each listener so the old socket no longer triggers retries or
     * dispatch.
     */
    private void closeSocket() {
        if (socket != null) {
            socket.disconnect();
            socket.off("connect", onConnect);
            socket.off("disconnect", onDisconnect);
            socket.off("error", onSocketError);
            socket.off("connect_error", onConnError);
            socket.off("connect_timeout", onConnTimeout);
            socket.off("pushEvent", onPushEvent);
        }
    }

    /**
     * A null notifier makes every handler return early.
     */
    public void setListener(DevicePushNotifier notifier) {
        this.listener = notifier;
    }

    /**
     * 通过http请求的方式从服务端拉取别名及标签，然后重新执行socket连接流程
     */
    @WorkerThread
    private void fetchPushConfig() {
        // Builds an ASK request with the device headers; type is 0 when the secure server flag is
        // set and 1 otherwise.
        ApiRequest req = new ApiRequest();
        req.setUrl(ServerUrls.askAliasAndTagUrl);
        addDeviceParams(req);
        req.putParam("cmd", "ASK");
        req.putParam("type", ServerUrls.useSecureServer ? 0 : 1);
        // There are three outcomes. Code 0 connects and resets the counter. A non-zero code
        // re-verifies login and, if that succeeds, queues message 10 at once. A non-200 status, or
        // any exception including a missing field, goes through scheduleRetry.
        ApiClient.getInstance().execute(req, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response != null && response.code() == 200) {
                        ResponseBody body = response.body();
                        String responseStr = body.string();
                        JSONObject reply = new JSONObject(responseStr);
                        int code = reply.getInt("code");
                        if (code == 0) {
                            String alias = reply.getString("alias");
                            String tag = reply.getString("tag");
                            connectSocket(tag, alias);
                            // Reset once connectSocket returns, which means the socket was opened,
                            // not that it reached the server.
                            retryCount = 0;
                        } else {
                            // This branch increments the counter itself and retries with no delay,
                            // so it shares the five-attempt budget with scheduleRetry. Once the
                            // count reaches five nothing is queued here, and only a later start
                            // whose fetch returns code 0 resets it.
                            if (retryCount < 5) {
                                retryCount++;
                                UserManager.getInstance().verifyLogin(new ResultCallback() {
                                    @Override
                                    public void callBack(int code) {
                                        if (code == 0) {
                                            Message msg = mHandler.obtainMessage(10);
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        scheduleRetry();
                    }
                } catch (Exception e) {
                    scheduleRetry();
                }
            }
        });
    }

    /**
     * Counts first, then checks. Starting from 0, failures one to four each queue a fetch ten
     * seconds later and the fifth queues nothing. The counter is shared with fetchPushConfig, so
     * any mix of failures stops after five in total until a code 0 reply resets it.
     */
    private void scheduleRetry() {
        retryCount++;
        if (retryCount < 5) {
            Message msg = mHandler.obtainMessage(10);
            mHandler.sendMessageDelayed(msg, 10000L);
        }
    }

    //----------------------------------------------
    //      Message handlers
    //----------------------------------------------

    @WorkerThread
    private void dispatchMessages(List<String> msgArr) {
        // Returns early if the context from init has been collected. A batch is handed to
        // messageHandler only when it holds two or more entries; a list of one or zero is not
        // delivered.
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        if (msgArr.size() > 1) {
            messageHandler.deliver(context, msgArr, new PushSender.Callback() {
            });
        }
    }

    /**
     * Identifies the device to the server by the MAC address from WifiHelper, a fixed device type
     * of 2 and the user id as text.
     */
    private void addDeviceParams(ApiRequest req) {
        req.putHeader("deviceId", WifiHelper.getInstance(MyApplication.getAppContext()).getMacAddress());
        req.putHeader("deviceType", "2");
        req.putHeader("u9uid", UserManager.getInstance().getId() + "");
    }

    /**
     * The deadline check comes first, then the addressee check, and only then the type switch. An
     * expired message therefore gets no report, while a misaddressed one is reported with code
     * 30000. A missing pushType reads as 0 and falls to the default, reporting 20000.
     */
    private void dispatchPush(JSONObject msgObj) {
        int pushType = msgObj.optInt("pushType", 0);
        if (isExpired(msgObj)) {
            return;
        }
        AppLogger.JPUSH.debug("push message is just in valid time");
        long toUid = msgObj.optLong("toUid");
        String toDeviceId = msgObj.optString("toDeviceId");
        int toDeviceType = msgObj.optInt("toDeviceType");
        DeviceInfo self = DeviceInfo.fromContext(MyApplication.getAppContext());
        // The user id, the device id as text and the device type must all match this device.
        // Missing fields read as 0 or empty text and are compared like any other value.
        if (self.userId != toUid
                || !TextUtils.equals(self.deviceId.toString(), toDeviceId)
                || self.deviceType != toDeviceType) {
            // the push msg is not addressed to this device.
            reportCode(msgObj, 30000);

            return;
        }
        // Types 1 to 5 each have a handler. Type 5 also passes the message's toUid, which
        // handleText forwards as the local user id.
        switch (pushType) {
            case 1:
                handleDeviceCommand(msgObj);
                break;
            case 2:
                handleFileMessage(msgObj);
                break;
            case 3:
                handleFileCommand(msgObj);
                break;
            case 5:
                handleText(msgObj, toUid);
                break;
            case 4:
                handleNetworkPolicy(msgObj);
                break;
            default: {
                reportCode(msgObj, 20000);
            }
        }
    }

    private boolean isExpired(JSONObject msgObj) {
        // returns true if the message deadline has passed.
        try {
            // A missing or non-numeric deadline throws here, so the message counts as not expired
            // and is processed.
            long deadline = msgObj.getLong("deadline");
            if (TimeSync.getInstance().isPastDeadline(deadline)) {
                AppLogger.JPUSH.debug("push message is overtime");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the code with the message's pushId, or empty text if it has none, to the notifier.
     */
    private void reportCode(JSONObject obj, int code) {
        if (listener == null) {
            return;
        }
        String pushId = obj.optString("pushId");
        listener.reportCode(pushId, obj, code);
    }

    /**
     * Only mobileDataPolicy is recognized; a missing networkState or policy aborts with a printed
     * stack trace and no report. This handler does not consult pushIdSet, so repeated pushes are
     * all passed on.
     */
    private void handleNetworkPolicy(JSONObject msgObj) {
        if (listener == null) {
            return;
        }
        try {
            String cmd = msgObj.getString("cmd");
            switch (cmd) {
                case "mobileDataPolicy": {
                    int state = msgObj.getInt("networkState");
                    int policy = msgObj.getInt("policy");
                    listener.onMobileDataPolicy(state, policy);
                }
                break;
                default:
                    reportCode(msgObj, 20000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sending device's info from u9uid, deviceId and deviceType, then acts on cmd. Only
     * OPEN and the two disconnect commands are de-duplicated by pushId; REQUEST, ACCEPT and REJECT
     * reach the notifier on every delivery. The REJECT_ variants are accepted silently so they are
     * not reported as unknown.
     */
    private void handleDeviceCommand(JSONObject obj) {
        if (listener == null) {
            return;
        }
        try {
            long u9uid = obj.getInt("u9uid");
            String deviceId = obj.getString("deviceId");
            int deviceType = obj.getInt("deviceType");
            DeviceInfo responder = DeviceInfo.create(new TransferId(deviceId), u9uid, deviceType);
            String userName = obj.optString("userName");
            String deviceName = obj.optString("deviceName");
            // userName and deviceName are optional and default to empty text; the id fields are
            // assigned again with the same values passed to create.
            responder.userName = userName;
            responder.deviceName = deviceName;
            responder.userId = u9uid;
            responder.deviceType = deviceType;
            responder.deviceId = new TransferId(deviceId);
            String cmd = obj.getString("cmd");
            switch (cmd) {
                case "REQUEST":
                    // REQUEST needs pushId and token, and the token is attached to the responder
                    // before it is handed over.
                    String pushId = obj.getString("pushId");
                    responder.token = obj.getString("token");
                    listener.onConnectRequest(responder, pushId);
                    break;
                case "ACCEPT":
                    listener.onConnectRequestResult(responder, true);
                    break;
                case "REJECT":
                    listener.onConnectRequestResult(responder, false);
                    break;
                case "OPEN":
                    // pushId was declared in the REQUEST case and stays in scope here because
                    // switch cases share one block, but it must be assigned again before use.
                    pushId = obj.getString("pushId");
                    if (!pushIdSet.add(pushId)) {
                        return; // duplicated push msg ignore it.
                    }
                    listener.onOpen(responder, pushId);
                    break;
                case "DISCONNECT":
                case "BEEN_DISCONNECTED":
                    pushId = obj.getString("pushId");
                    if (!pushIdSet.add(pushId)) {
                        return; // duplicated push msg ignore it.
                    }
                    listener.onDisconnectRequest(responder, pushId);
                    break;
                case "REJECT_TOKEN":
                    // do nothing.
                    break;
                case "REJECT_MANUAL":
                    // do nothing.
                    break;
                case "REJECT_MOBILE_DATA":
                    // do nothing.
                    break;
                default:
                    reportCode(obj, 20000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleFileCommand(JSONObject obj) {
        if (listener == null) {
            return;
        }
        try {
            // De-duplication happens before the other fields are read, so a message with invalid
            // later fields still uses up its pushId, and a resend with the same id is ignored.
            String pushId = obj.getString("pushId");
            if (!pushIdSet.add(pushId)) {
                return;     // duplicated push msg.
            }
            long u9uid = obj.getInt("u9uid");
            String deviceId = obj.getString("deviceId");
            int deviceType = obj.getInt("deviceType");
            // Commands from a device the notifier does not report as online are answered with code
            // 30000 and not run.
            if (!listener.isDeviceOnline(deviceId, u9uid)) {
                reportCode(obj, 30000);
                return;
            }
            // Unlike device commands, this responder carries only ids and type, with no user or
            // device name.
            DeviceInfo responder = DeviceInfo.create(new TransferId(deviceId), u9uid, deviceType);
            String cmd = obj.getString("cmd");
            switch (cmd) {
                case "listCategory": {
                    listener.onListCategory(responder, pushId);
                }
                break;
                case "cancelTransfer": {
                    listener.onCancelTransfer(responder, pushId, obj);
                }
                break;
                case "getDirectory": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    listener.onGetDirectory(responder, pushId, category, path);
                }
                break;
                case "newFolder": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    listener.onNewFolder(responder, pushId, category, path);
                }
                break;
                // Here files is read as an array of plain path strings, while deleteFile and
                // moveFile expect objects with a path field.
                case "getMultiSubPaths": {
                    int category = obj.getInt("category");
                    List<String> list = new ArrayList<>();
                    JSONArray array = obj.getJSONArray("files");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    listener.onGetMultiSubPaths(responder, pushId, category, list);
                }
                break;
                case "getThumbnail": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    listener.onGetThumbnail(responder, pushId, category, path);
                }
                break;
                case "getFile": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    // The resume offset, checksum and checksum version are optional and default to
                    // 0 or empty text.
                    long haveRead = obj.optLong("haveRead");
                    String checksum = obj.optString("checksum");
                    int csVersion = obj.optInt("csVersion");
                    listener.onGetFile(responder, pushId, category, path, haveRead, checksum, csVersion);
                }
                break;
                case "uploadFile": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    String name = obj.getString("name");
                    long size = obj.getLong("size");
                    listener.onUploadFile(responder, pushId, category, path, name, size);
                }
                break;
                case "askChecksum": {
                    // required fields, read only to validate the message
                    obj.getInt("category");
                    obj.getString("path");
                    String fid = obj.optString("uploadFid");
                    listener.onAskChecksum(responder, pushId, fid);
                }
                break;
                // Several commands pass the whole JSON object on and leave field parsing to the
                // notifier.
                case "skipPhoto":
                    listener.onSkipPhoto(responder, pushId, obj);
                    break;
                case "askPhoto": {
                    listener.onAskPhoto(responder, pushId, obj);
                }
                break;
                case "deleteFile": {
                    int category = obj.getInt("category");
                    List<String> list = new ArrayList<>();
                    JSONArray array = obj.getJSONArray("files");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject fileObj = array.getJSONObject(i);
                        String filePath = fileObj.getString("path");
                        list.add(filePath);
                    }
                    listener.onDeleteFile(responder, pushId, category, list);
                }
                break;
                case "renameFile": {
                    int category = obj.getInt("category");
                    String path = obj.getString("path");
                    String name = obj.getString("name");
                    listener.onRenameFile(responder, pushId, category, path, name);
                }
                break;
                // Source entries are objects with a path field, and the source and destination
                // each have their own category.
                case "moveFile": {
                    int srcCategory = obj.getInt("srcCategory");
                    List<String> list = new ArrayList<>();
                    JSONArray array = obj.getJSONArray("src");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject fileObj = array.getJSONObject(i);
                        String filePath = fileObj.getString("path");
                        list.add(filePath);
                    }
                    int dstCategory = obj.getInt("dstCategory");
                    String dst = obj.getString("dst");
                    listener.onMoveFile(responder, pushId, srcCategory, list, dstCategory, dst);
                }
                break;
                case "getAllPhotos":
                    listener.onGetAllPhotos(responder, pushId);
                    break;
                case "downloadBackupPhoto": {
                    // checksum is required here, unlike in getFile, while fileId defaults to empty
                    // text.
                    String fileId = obj.optString("fileId");
                    String checksum = obj.getString("checksum");
                    long haveRead = obj.optLong("haveRead");
                    int csVersion = obj.optInt("csVersion");
                    listener.onDownloadBackupPhoto(responder, pushId, fileId, checksum, haveRead, csVersion);
                }
                break;
                case "uploadBackupPhoto": {
                    listener.onUploadBackupPhoto(responder, pushId, obj);
                }
                break;
                case "transfer": {
                    listener.onTransfer(responder, pushId, obj);
                }
                break;
                case "transferEnd": {
                    listener.onTransferEnd(responder, pushId, obj);
                }
                break;
                case "downloadBackupPhotoThumbnail": {
                    listener.onDownloadBackupPhotoThumbnail(responder, pushId, obj);
                }
                break;
                default:
                    reportCode(obj, 20000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The u9uid parameter is the push's toUid, already matched to this user by dispatchPush;
     * talkTo is the sender's id from the message body. An offline sender gets
     * replyBeenDisconnected rather than a code report.
     */
    private void handleText(JSONObject obj, long u9uid) {
        if (listener == null) {
            return;
        }
        try {
            String pushId = obj.getString("pushId");
            if (!pushIdSet.add(pushId)) {
                return;     // duplicated push msg.
            }
            long talkTo = obj.getInt("u9uid");
            String deviceId = obj.getString("deviceId");
            int deviceType = obj.getInt("deviceType");
            if (!listener.isDeviceOnline(deviceId, talkTo)) {
                listener.replyBeenDisconnected(deviceId, talkTo, deviceType);
                return;
            }
            DeviceInfo responder = DeviceInfo.create(new TransferId(deviceId), talkTo, deviceType);
            String cmd = obj.getString("cmd");
            switch (cmd) {
                case "sendTextMsg": {
                    // mid and data are optional and default to empty text.
                    String mid = obj.optString("mid");
                    String msgStr = obj.optString("data");
                    listener.onTextMessage(responder, mid, u9uid, msgStr);
                }
                break;
                default:
                    reportCode(obj, 20000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleFileMessage(JSONObject obj) {
        if (listener == null) {
            return;
        }
        try {
            String pushId = obj.getString("pushId");
            if (!pushIdSet.add(pushId)) {
                return;     // duplicated push msg.
            }
            long u9uid = obj.getInt("u9uid");
            String deviceId = obj.getString("deviceId");
            int deviceType = obj.getInt("deviceType");
            if (!listener.isDeviceOnline(deviceId, u9uid)) {
                listener.replyBeenDisconnected(deviceId, u9uid, deviceType);
                return;
            }
            DeviceInfo responder = DeviceInfo.create(new TransferId(deviceId), u9uid, deviceType);
            String cmd = obj.getString("cmd");
            // type is required for every command, so a message without it fails before the switch
            // even for commands that never use it; only onFileMessage receives it.
            int type = obj.getInt("type");
            switch (cmd) {
                // Single and multiple sends share one path, each carrying a single fid.
                case "sendFileMsg":
                case "sendFileMsgMultiple": {
                    String fid = obj.getString("fid");
                    listener.onFileMessage(responder, fid, type, pushId);
                }
                break;
                case "downloadFileSucceed": {
                    JSONArray fidArr = obj.getJSONArray("fids");
                    listener.onDownloadFileSucceed(pushId, responder, fidArr);
                }
                break;
                case "downloadFile": {
                    String fid = obj.getString("fid");
                    String fpath = obj.getString("fpath");
                    // haveRead is required here, unlike getFile, where it defaults to 0.
                    long haveRead = obj.getLong("haveRead");
                    String checksum = obj.optString("checksum");
                    int csVersion = obj.optInt("csVersion");
                    listener.onDownloadFile(responder, pushId, fid, fpath, haveRead, checksum, csVersion);
                }
                break;
                default:
                    reportCode(obj, 20000);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
