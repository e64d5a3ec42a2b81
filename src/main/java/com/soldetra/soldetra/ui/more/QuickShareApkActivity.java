/*
 * Shares the app's own APK with nearby phones by turning on this device's Wi-Fi hotspot and
 * serving the file over a local HTTP server. onCreate checks the write-settings permission.
 * startSelfAp then reads the current hotspot config, fills the SSID and QR pages through
 * refreshShareInfo, and starts the hotspot on a background thread. The result comes back as a
 * message to the static MainHandler, which on success copies the APK and binds HttpServerService;
 * onServiceConnected then builds the server URL and refreshes the pages again. Leaving goes
 * through exit, which may stop the hotspot and restore the saved config before finishing, and
 * onDestroy unbinds the service and drops the handler.
 */
package com.soldetra.soldetra.ui.more;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.support.MyGeneralBooleanCallBack;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.DialogHelper;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.CryptoUtils;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.PermissionUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuickShareApkActivity extends MyBaseFragmentActivity implements ServiceConnection, View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent(context, QuickShareApkActivity.class);
        context.startActivity(intent);
    }

    private HttpServerService serverService;

    /**
     * Static so the worker-thread callbacks can reach it. It is set in onCreate and cleared in
     * onDestroy or when the close dialog is cancelled, and every sender checks for null, so late
     * results are dropped.
     */
    private static MainHandler handler;

    // 当前SSID
    private String ssid;
    private String bssid;
    // 当前密码
    private String password;

    private String serverUrl;

    /**
     * Hotspot config read on entry; closeSelfAp reuses it to restore the settings after the
     * hotspot is stopped.
     */
    private WifiConfiguration wifiConfig;
    // 进入时是否已经打开了自己热点
    private boolean selfApOpen = false;

    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ShareSsidFragment settingsFragment;
    private ShareQrFragment qrFragment;

    /**
     * Holds the SSID page at index 0 and the QR page at index 1; the adapter's fixed count of 2
     * relies on this order.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_share_apk);
        StatusBarUtils.setStatusBarColor(this,false,R.color.color_primary);
        // The handler must exist before startSelfAp runs, since the hotspot callback posts to it.
        handler = new MainHandler(this);
        initViews();
        if (checkPermission()) {
            startSelfAp();
        } else {
            requestPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the service binding before the handler is cleared.
        stopServer();
        if (handler != null) {
            // Pending hotspot messages are removed so none reach the activity after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            exit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the QR page returns to the SSID page; on the first page it leaves through exit,
        // so the hotspot is dealt with.
        if (viewPager.getCurrentItem()==1){
            viewPager.setCurrentItem(0);
        }else {
            exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request code passed to showWriteSettingsRequest in requestPermission; on
        // return the permission is checked again, and the screen closes if it is still missing.
        if (requestCode == 10) {
            if (checkPermission()) {
                startSelfAp();
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_permission_error_no_permission_to_quick_share);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof HttpServerService.LocalBinder) {
            HttpServerService.LocalBinder binder = (HttpServerService.LocalBinder) service;
            serverService = binder.getService();
            // 启用分享
            serverService.setTransferPaused(true);
            // The port comes from the running service, so the URL is known only once the service
            // is bound.
            serverUrl = "http://192.168.43.1:" + serverService.getPort();
            // 更新分享素材
            refreshShareInfo();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes stopServer skip the unbind after the service has gone.
        serverService = null;
    }

    /**
     * selfApOpen is true only when the hotspot was already on at entry. In that case the hotspot
     * is left on and the screen just finishes; otherwise it is stopped first, and the handler
     * finishes the screen once the stop reports back.
     */
    public void exit() {
        if (!selfApOpen) {
            closeSelfAp();
        } else {
            finish();
        }
    }

    /**
     * Moves from the SSID page to the QR page; it does nothing if the QR page is already showing.
     */
    public void showSharePage() {
        if (viewPager.getCurrentItem()==0){
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 更新配置到各个界面
     */
    private void refreshShareInfo() {
        // Called first from startSelfAp before serverUrl is set, then again from
        // onServiceConnected once the URL is known.
        String content = "ssid=" + ssid + "&psw=" + password;
        // For example, ssid "A" and password "p" give the content "ssid=A&psw=p", which is
        // AES-encrypted to hex and put in the u9disk query parameter of the server's index page.
        String url = serverUrl + "/index.html?u9disk=" + CryptoUtils.encryptAesToHex(content, "YOUR_KEY");
        if (settingsFragment != null) {
            settingsFragment.setInfo(ssid, password);
        }
        if (qrFragment != null) {
            qrFragment.setInfo(url);
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Both fragments are created here and kept in fields so refreshShareInfo can push data to
        // them directly.
        settingsFragment = ShareSsidFragment.newInstance();
        qrFragment = ShareQrFragment.newInstance();
        mFragments.add(settingsFragment);
        mFragments.add(qrFragment);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager = findViewById(R.id.vp_info);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 顺序检查并打开自己的热点
     */
    private void startSelfAp() {
        // Checked again because this is also reached from onActivityResult; without permission it
        // asks again and stops.
        if (!checkPermission()) {
            requestPermission();
            return;
        }
        wifiConfig = getWifiHelper().getHotspotConfig();
        // A null config means the hotspot settings cannot be read, so the screen reports failure
        // and closes.
        if (wifiConfig == null) {
            // The hidden hotspot API is not available on this phone.
            ToastHelper.getInstance().showMessage(R.string.msg_connect_network_open_self_ap_failed);
            finish();
            return;
        }
        // Both branches read the same SSID, BSSID and password; the only difference is recording
        // that the hotspot was already on, which exit uses.
        if (getWifiHelper().isHotspotEnabled()) {
            selfApOpen = true;
            ssid = WifiHelper.stripQuotes(wifiConfig.SSID);
            bssid = WifiHelper.stripQuotes(wifiConfig.BSSID);
            password = wifiConfig.preSharedKey;
        } else {
            ssid = WifiHelper.stripQuotes(wifiConfig.SSID);
            bssid = WifiHelper.stripQuotes(wifiConfig.BSSID);
            password = wifiConfig.preSharedKey;
        }
        // 更新分享素材
        refreshShareInfo();
        // Cancelling the progress dialog finishes the screen; the background start may still
        // report later, and that message is dropped once the handler has been cleared.
        showProgressDialog(getString(R.string.msg_invite_opening_self_ap), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        openSelfApAsync();
    }

    /**
     * 异步打开自己的热点
     */
    private void openSelfApAsync() {
        // startHotspot runs on a new thread, and its result goes to the handler as a message so
        // the UI work runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getWifiHelper().startHotspot(ssid, bssid, password, new MyGeneralBooleanCallBack() {

                    @Override
                    public void callBack(boolean success) {
                        if (handler != null) {
                            if (success) {
                                handler.sendEmptyMessage(MainHandler.MSG_OPEN_SELF_AP_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(MainHandler.MSG_OPEN_SELF_AP_FAILED);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 关闭自己的热点，成功后恢复原来的热点配置
     */
    private void closeSelfAp() {
        // Without write-settings permission the hotspot is not stopped here, so it warns and
        // leaves the hotspot as it is.
        if (!checkPermission()) {
            ToastHelper.getInstance().showMessage(R.string.msg_permission_error_no_permission_to_close_self_ap);
            finish();
            return;
        }
        showProgressDialog(R.string.msg_common_recovering, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dropping the handler means the pending stop result is ignored, including the
                // config restore, which runs only while handler is non-null.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                finish();
            }
        });
        WifiHelper.getInstance(getApplicationContext()).stopHotspotAsync(true,new MyGeneralBooleanCallBack() {
            @Override
            public void callBack(boolean success) {
                if (handler != null) {
                    if (success) {
                        // Restores the config saved on entry only after a successful stop.
                        if (wifiConfig != null) {
                            getWifiHelper().setHotspotConfig(wifiConfig);
                        }
                        handler.sendEmptyMessage(MainHandler.MSG_CLOSE_SELF_AP_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MainHandler.MSG_CLOSE_SELF_AP_FAILED);
                    }
                }
            }
        });
    }

    /**
     * 拷贝apk并绑定server
     */
    private void installApk() {
        // Copies the installed APK into ROOT_DIR as u9disk.apk, then binds the server;
        // onServiceConnected continues the setup.
        FileUtils.copyFileToDirectory(FileUtils.getApkSourcePath(this), ROOT_DIR, "u9disk.apk");
        bindService(new Intent(this, HttpServerService.class), this, BIND_AUTO_CREATE);
    }

    /**
     * 禁用分享并解绑service
     */
    private void stopServer() {
        // serverService is set only after a successful connection, so this unbinds only when one
        // was made.
        if (serverService != null) {
            serverService.setTransferPaused(false);
            unbindService(this);
        }
    }

    private boolean checkPermission() {
        boolean permissionOk = true;
        // Below Android M no runtime check is made and the permission counts as granted.
        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.M) {
            permissionOk = PermissionUtils.canWriteSettings(this);
        }
        return permissionOk;
    }

    private void requestPermission() {
        DialogHelper.showWriteSettingsRequest(this, 10);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class MainHandler extends Handler {

        public static final int MSG_OPEN_SELF_AP_SUCCESS = 1;
        public static final int MSG_OPEN_SELF_AP_FAILED = 2;
        public static final int MSG_CLOSE_SELF_AP_SUCCESS = 3;
        public static final int MSG_CLOSE_SELF_AP_FAILED = 4;

        private WeakReference<QuickShareApkActivity> activityRef;

        public MainHandler(QuickShareApkActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuickShareApkActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLOSE_SELF_AP_SUCCESS:
                    activity.dismissProgress();
                    activity.finish();
                    break;
                case MSG_CLOSE_SELF_AP_FAILED:
                    activity.dismissProgress();
                    // A failed stop shows the location-permission error dialog and still finishes.
                    DialogHelper.showLocationPermissionError(activity);
                    activity.finish();
                    break;
                case MSG_OPEN_SELF_AP_SUCCESS:
                    activity.dismissProgress();
                    // A started hotspot leads to copying the APK and binding the server, while a
                    // failed start closes the screen.
                    activity.installApk();
                    break;
                case MSG_OPEN_SELF_AP_FAILED:
                    activity.dismissProgress();
                    ToastHelper.getInstance().showMessage(R.string.msg_connect_network_open_self_ap_failed);
                    activity.finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
