/*
 * Background service that checks every minute, while running, whether the user is online and on a
 * usable network. It reports the outcome to the server's "report" endpoint and broadcasts the
 * result with the device list the server returns. CheckThread calls checkState on a timer, and
 * bound clients can run it at once through SyncBinder.triggerCheck. checkState picks a status
 * code; reportStatus either sends a request through ApiClient or, for codes 4 and 5, updates local
 * state and broadcasts at once. The shared response callback parses devices, updates the connected
 * flag and stored list, and clears the in-flight status; SyncResultReceiver turns the broadcast
 * into a filtered DeviceInfo list.
 */
package com.soldetra.soldetra.sharefiles.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ApiRequest;
import com.soldetra.soldetra.server.ResponseCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.U9SyncDevice;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.DeviceUtils2;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U9SyncService extends Service {
    /**
     * Read once when the class loads and sent as deviceName in full reports.
     */
    private static final String DEVICE_NAME = DeviceUtils2.getDeviceName();

    /**
     * Set true only by a successful response to a status-1 report; cleared by codes 4 and 5 and by
     * any failed response.
     */
    private boolean connected = false;
    /**
     * Its contents are replaced by the response callback and sent as a parcelable extra by
     * sendResultBroadcast.
     */
    private ArrayList<U9SyncDevice> devices = null;
    private String reportedIp = null;
    private String reportedSsid = null;

    private ResponseCallback listener = null;
    /**
     * Network values captured in checkState before a report; setConnected copies them into
     * reportedIp and reportedSsid when a connection is confirmed.
     */
    private String pendingIp = null;
    private String pendingSsid = null;
    /**
     * Code of the report in flight; 0 means none. resetState returns it to 0 after each response,
     * cancel or local report.
     */
    private int status = 0;

    /**
     * System.nanoTime of the latest report start, used as the request tag so that finishReport can
     * cancel that request through ApiClient.cancel.
     */
    private long startTime = 0;

    /**
     * 状态检查线程。
     */
    private CheckThread checkThread = null;

    /**
     * 上报组件。
     */
    private ApiClient reporter = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, U9SyncService.class);
        context.startService(intent);
    }

    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, U9SyncService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void register(Context context, SyncResultReceiver receiver) {
        IntentFilter filter = new IntentFilter("com.soldetra.u9disk.U9Sync");
        // Delivery goes through LocalBroadcastManager, so receivers see only broadcasts sent
        // within this process; each call should be paired with unregister.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver.receiver, filter);
    }

    public static void unregister(Context context, SyncResultReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver.receiver);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, U9SyncService.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that holds the service weakly.
        return new SyncBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        connected = false;
        pendingIp = "";
        pendingSsid = "";
        reportedIp = "";
        reportedSsid = "";
        devices = new ArrayList<U9SyncDevice>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checkThread == null) {
            // Created once per service instance; repeated startService calls reuse the running
            // thread.
            checkThread = new CheckThread(this);
            checkThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (checkThread != null) {
            // cancel() only sets a flag, so a thread that is still sleeping exits after it wakes.
            checkThread.cancel();
        }

        // Cancels any report in flight. If still connected, code 4 is then handled locally,
        // clearing the connection and broadcasting success without a network request.
        finishReport();
        if (connected) {
            reportStatus(4);
        }

        super.onDestroy();
    }

    /**
     * Status codes, as the code's own comments describe them: 1 reports a new connection, 3
     * refreshes an existing one, 4 reports a disconnect or the user going offline, and 5 marks a
     * user who cannot connect.
     */
    private void checkState() {
        UserManager userManager = UserManager.getInstanceWithContext(this);
        WifiHelper wifiHelper = WifiHelper.getInstance(this);

        if (!userManager.isOnline()) {
            // 用户已经离线
            if (isConnected()) {
                // 之前已经有连接，上报用户离线
                reportStatus(4);
            } else {
                // 之前无连接，直接返回本地同步结果
                sendResultBroadcast(true);
            }

            // 用户无法连接，直接返回
            reportStatus(5);
        } else {
            // 用户已经上线
            int type = wifiHelper.getNetworkType();

            // Network types -1 and 1 count as not connected; any other value from
            // WifiHelper.getNetworkType counts as connected.
            boolean wifiConnected = (type != -1) && (type != 1);
            if (wifiConnected) {
                pendingIp = wifiHelper.getIpAddressString();
                pendingSsid = wifiHelper.getSsid();

                if (!isConnected()) {
                    // 之前未连接，上报连接
                    reportStatus(1);
                } else if (isPending()) {
                    reportStatus(2);
                } else {
                    // 之前已连接，上报状态
                    reportStatus(3);
                }
            } else if (isConnected()) {
                // 之前已连接，上报断开
                reportStatus(4);
            }
        }
    }

    private boolean isPending() {
        return false;
    }

    /**
     * A non-zero status means a request is still in flight, and it is cancelled first. Codes 4 and
     * 5 never reach the server: they clear connected, reset state and broadcast success. Every
     * other code sends a request built from the current network state.
     */
    private void reportStatus(int status) {
        if (this.status != 0) {
            // 上次调用未完成，直接结束
            finishReport();
        }

        this.status = status;

        ApiClient reporter = getReporter();
        // Must be set before buildReportRequest, which tags the request with it; otherwise
        // finishReport would cancel by a stale tag.
        startTime = System.nanoTime();

        if (this.status != 4 && this.status != 5) {
            reporter.execute(buildReportRequest(status), getListener());
        } else {
            setConnected(false);
            resetState();
            sendResultBroadcast(true);
        }
    }

    private void finishReport() {
        if (reporter != null) {
            reporter.cancel(startTime);
        }

        resetState();
    }

    private void resetState() {
        status = 0;
        pendingIp = "";
        pendingSsid = "";
    }

    private ResponseCallback getListener() {
        if (listener == null) {
            // Created once and reused for every request, so it reads the service's status field at
            // response time, not the code the request was sent with.
            listener = new ResponseCallback() {
                @Override
                public void onResponse(Response resp) {
                    if (status == 4) {
                        // 如果已经不在线，直接忽略当前结果
                        return;
                    }

                    // 响应是否成功
                    boolean responseSuccess = false;

                    do {
                        // The do/while(false) block lets a missing response or body break straight
                        // to the failure path.
                        if (resp == null || resp.body() == null) {
                            break;
                        }

                        try {
                            JSONObject result = new JSONObject(
                                    resp.body().string());
                            // A missing "result" counts as 2. A result of 0 parses devices and
                            // replaces the stored list, 1 is a failure, and any other value counts
                            // as success with the list unchanged; for example, a body without
                            // "result" yields success.
                            int res = result.optInt("result", 2);

                            if (res == 0) {
                                List<U9SyncDevice> devices = new ArrayList<U9SyncDevice>();

                                // Only a response to a connect report (status 1) sets connected;
                                // responses to code 3 leave it as it is.
                                if (status == 1) {
                                    // 收到了设备状态，上报连接成功
                                    setConnected(true);
                                }

                                // getJSONArray, getString and getInt throw when a field is absent;
                                // the catch leaves responseSuccess false, so one malformed entry
                                // fails the whole response and the stored list is kept.
                                JSONArray array = result.getJSONArray("devices");
                                int size = array.length();
                                for (int i = 0; i < size; i += 1) {
                                    JSONObject obj = array.getJSONObject(i);

                                    // 1, 收集信息
                                    String id = obj.getString("device");
                                    String ip = obj.getString("ip");
                                    String deviceName = obj.getString("deviceName");
                                    int deviceType = obj.getInt("deviceType");
                                    int channel = obj.getInt("status");
                                    int version = obj.getInt("version");

                                    // 2, 存储状态
                                    U9SyncDevice device = new U9SyncDevice(id, ip,
                                            deviceName, channel, deviceType, version);
                                    // Optional fields fall back to defaults: empty strings, 0 for
                                    // mobileDataPolicy and 1 for networkState.
                                    device.setLocalPath(obj.optString("port"));
                                    device.setSessionKey(obj.optString("ssid", ""));
                                    device.setDeviceKey(obj.optString("bssid", ""));
                                    device.setProgress(obj.optInt("mobileDataPolicy", 0));
                                    device.setSpeed(obj.optInt("networkState", 1));

                                    devices.add(device);
                                }

                                // 响应成功，设置设备列表
                                U9SyncService.this.devices.clear();
                                // The list is swapped only after every entry has parsed, so a
                                // broadcast never carries a partly built list.
                                U9SyncService.this.devices.addAll(devices);

                                // 3，标记状态
                                responseSuccess = true;
                            } else if (res != 1) {
                                // 除 1 以外的结果码都按成功处理
                                responseSuccess = true;
                            }
                        } catch (JSONException | IOException e) {
                            // ignore
                        }
                    } while (false);

                    // 发送广播
                    if (responseSuccess) {
                        sendResultBroadcast(true);
                        resetState();
                    } else {
                        // On failure the connected flag and reported network are cleared, so the
                        // next checkState sends code 1 again.
                        clearReported();
                        sendResultBroadcast(false);
                        resetState();
                    }
                }

                private void clearReported() {
                    connected = false;
                    reportedIp = "";
                    reportedSsid = "";
                }
            };
        }

        return listener;
    }

    private void sendResultBroadcast(boolean result) {
        // 广播上报结果和设备列表
        Intent intent = new Intent("com.soldetra.u9disk.U9Sync");
        intent.putExtra("ReportResult", result);
        // Sends the current stored list, which may come from an earlier response when this one
        // carried no devices.
        intent.putParcelableArrayListExtra("Devices", devices);
        LocalBroadcastManager.getInstance(U9SyncService.this).sendBroadcast(intent);
    }

    /**
     * Every report carries cmd, device and status; the full network description is added only for
     * codes 1 and 3, so code 2 sends just those three parameters.
     */
    private ApiRequest buildReportRequest(int status) {
        WifiHelper wifiHelper = WifiHelper.getInstance(this);
        ApiRequest request = new ApiRequest();

        request.setUrl(ServerUrls.SERVER + "report");

        request.putParam("cmd", "REPORT_NETWORK_INFO");
        request.putParam("device", wifiHelper.getMacAddress());
        request.putParam("status", status);
        if (status == 1 || status == 3) {
            request.putParam("ip", wifiHelper.getIpAddressString());
            request.putParam("port", ServerConnector.getLastPort());
            request.putParam("deviceName", DEVICE_NAME);
            request.putParam("deviceType", 2);
            request.putParam("version", 2);
            request.putParam("ssid", wifiHelper.getSsid());
            request.putParam("bssid", wifiHelper.getBssid());
            request.putParam("networkState", wifiHelper.isWifiConnected() ? 1 : 0);
            request.putParam("mobileDataPolicy", PreferenceStore.getInstance().getConnectionPolicy(this));
        }

        request.initTag(startTime);
        return request;
    }

    private ApiClient getReporter() {
        if (reporter == null) {
            reporter = ApiClient.getInstance();
        }

        return reporter;
    }

    private boolean isConnected() {
        return connected;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        // The pending network values are copied only when connecting; disconnecting blanks the
        // reported ones.
        reportedIp = connected ? pendingIp : "";
        reportedSsid = connected ? pendingSsid : "";
    }

    private static class CheckThread extends Thread {
        private WeakReference<U9SyncService> serviceRef;
        /**
         * Volatile so the loop sees a cancel() made from another thread.
         */
        private volatile boolean mCanceled = false;
        CheckThread(U9SyncService service) {
            super();
            serviceRef = new WeakReference<>(service);
            mCanceled = false;
        }

        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {

            while (!mCanceled) {
                // Sleeps before each check, so the first timed check comes one minute after start.
                // The weak reference and the cancel flag are checked again after waking, before
                // checkState runs on this thread.
                DeviceUtils.sleep(60 * 1000L);
                U9SyncService service = serviceRef.get();
                if (service == null || mCanceled) {
                    break;
                }

                service.checkState();
            }
        }
    }

    public static class SyncBinder extends Binder {
        private WeakReference<U9SyncService> serviceRef;

        SyncBinder(U9SyncService service) {
            serviceRef = new WeakReference<>(service);
        }

        /**
         * Runs checkState on the caller's thread and does nothing once the service has been
         * collected.
         */
        public void triggerCheck() {
            U9SyncService service = serviceRef.get();
            if (service == null) {
                return;
            }

            service.checkState();
        }
    }

    public static abstract class SyncResultReceiver {
        /**
         * Drops null entries and devices of type 0 or 1, converts the rest to DeviceInfo, and
         * passes them to onResult. A missing device extra gives an empty list, and a missing
         * result flag reads as false.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean result = intent.getBooleanExtra("ReportResult", false);
                ArrayList<U9SyncDevice> devices = intent.getParcelableArrayListExtra("Devices");
                ArrayList<DeviceInfo> tmp = new ArrayList<DeviceInfo>();

                if (devices != null) {
                    for (U9SyncDevice device : devices) {
                        if (device == null) {
                            continue;
                        }

                        // 跳过类型 1 和 0 的设备
                        if (device.getType() == 1) {
                            continue;
                        }

                        if (device.getType() == 0) {
                            continue;
                        }

                        DeviceInfo d = DeviceInfo.fromSyncDevice(context, device);
                        tmp.add(d);
                    }
                }

                onResult(result, tmp);
            }
        };

        protected SyncResultReceiver() {
            super();
        }

        public abstract void onResult(boolean success, ArrayList<DeviceInfo> devices);
    }
}
