/*
 * Shares the installed APK face to face. It turns on the device hotspot, copies the APK into
 * MainActivity.shareDir and runs a ShareServer there, while two pager pages show the Wi-Fi name
 * and password and a QR code of an encoded server URL. onCreate either starts the hotspot or first
 * opens the permission page, and numbered messages to the static ShareHandler start the server or
 * close the screen. exit() stops the server and, unless the hotspot was already on at start, turns
 * the hotspot off.
 */
package com.soldetra.soldetra.ui.me;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.codec.UrlParamEncoder;
import com.soldetra.soldetra.sharefiles.server.ShareServer;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.util.ActivityHelper;
import com.soldetra.soldetra.ui.util.PermissionChecker;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityQuickShareApk extends MyBaseFragmentActivity implements View.OnClickListener {

    /**
     * Static, so message handling is not tied to one activity instance; it holds the activity only
     * weakly, each onCreate replaces it, and onDestroy clears it.
     */
    static ShareHandler handler;

    WifiConfiguration apConfig;
    private ShareInfoFragment infoFragment;
    private ShareQrFragment qrFragment;
    private ViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    private ShareServer shareServer;

    List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * True when the hotspot was already on at start; exit() then leaves the hotspot running
     * instead of switching it off.
     */
    private boolean isSelfAp = false;
    /**
     * Base URL put into the QR code; it starts with the fixed port 8080 and is rewritten with the
     * server's real port when message 1 arrives.
     */
    private String serverUrl;
    private String apSsid;
    private String apBssid ;
    private String apPassword;

    public static void start(Context context) {
        Intent it = new Intent(context, ActivityQuickShareApk.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_share_apk);
        handler = new ShareHandler(this);
        initViews();

        // Below Android M, checkPermission() always returns true, so older devices go straight to
        // starting the hotspot.
        if (checkPermission()) {
            startSelfAp();
        } else {
            requestPermission();
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        infoFragment = ShareInfoFragment.newInstance();
        qrFragment = ShareQrFragment.newInstance();
        fragments.add(infoFragment);
        fragments.add(qrFragment);
        // fragments holds the info fragment at index 0 and the QR fragment at index 1;
        // switchToQrPage and onBackPressed treat pager page 1 as the QR page.
        pagerAdapter = new SharePagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.vp_info);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        if (shareServer != null) {
            shareServer.stop();
            shareServer = null;
        }
        if (handler != null) {
            // Removes every queued message so none is handled after destroy, then clears the
            // static field.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exit();
                break;
        }
    }

    private void updateShareInfo() {
        // For example, SSID "Home" and password "abc" give info "ssid=Home&psw=abc", which is
        // encoded and sent as the a parameter of serverUrl plus /index.html.
        String info = "ssid=" + apSsid + "&psw=" + apPassword;
        String encodedUrl = serverUrl + "/index.html?a=" + UrlParamEncoder.encode(info, "filefile");
        if (infoFragment != null) {
            infoFragment.setWifiInfo(apSsid, apPassword);
        }
        if (qrFragment != null) {
            qrFragment.setInfo(encodedUrl);
        }
    }


    private void startSelfAp() {
        if (!checkPermission()) {
            requestPermission();
        } else {
            // Both branches read the SSID, BSSID and pre-shared key from the saved hotspot
            // configuration; only the already-enabled case sets isSelfAp.
            apConfig = getWifiHelper().getSelfApConfig();
            if (getWifiHelper().isSelfApEnabled()) {
                // 如果热点是开着的，直接用开着的热点
                isSelfAp = true;
                apSsid = WifiHelper.unwrapQuotes(apConfig.SSID);
                apBssid = WifiHelper.unwrapQuotes(apConfig.BSSID);
                apPassword = apConfig.preSharedKey;
            } else {
                apSsid = WifiHelper.unwrapQuotes(apConfig.SSID);
                apBssid = WifiHelper.unwrapQuotes(apConfig.BSSID);
                apPassword = apConfig.preSharedKey;
            }
            serverUrl = "http://192.168.43.1:8080";
            updateShareInfo();

            // Every ShareHandler case from 1 to 4 hides this progress dialog.
            showProgressDialog(getString(R.string.send_file_setuping_self_ap), new ShareSetupListener(this));

            getWifiHelper().startSelfAp(apSsid, apBssid, apPassword, new ShareSelfApListener(this));
        }
    }

    private void stopSelfAp() {
        // Without the permission the hotspot is not switched off here, so the user gets a toast
        // and the screen simply finishes.
        if (!checkPermission()) {
            ToastHelper.getInstance().showMessageDuration(getString(R.string.toast_permission_error_no_permission_to_close_self_ap), Toast.LENGTH_LONG);
            finish();
        } else {
            showProgressDialog(R.string.toast_common_recover, new ShareCloseListener(this));

            WifiHelper.getInstance(getApplicationContext()).setSelfApEnabled(false, new ShareRecoverListener(this));
        }
    }

    private void startShareServer() {
        if (shareServer != null) {
            shareServer.stop();
            shareServer = null;
        }

        // If the APK copy fails, no server is created and the screen exits, leaving shareServer
        // null; ShareHandler checks for null before it updates the URL.
        if (copyApkToShareDir()) {
            shareServer = ShareServer.create(ShareServer.getDefaultDir());
            shareServer.setMode(1);
            shareServer.setSharing(true);
        } else {
            exit();
        }
    }

    /**
     * True only when the installed APK path is found, the APK is valid, and its copy into
     * MainActivity.shareDir as "soldetra.apk" succeeds.
     */
    private boolean copyApkToShareDir() {
        String pkgPath = FileUtils.getApkSourcePath(this);
        boolean result = false;
        if (pkgPath != null && FileUtils.fileExists(pkgPath)) {
            result = FileUtils.copyFileToDirectory(pkgPath, MainActivity.shareDir, "soldetra.apk");
        }
        return result;
    }

    private void stopShareServer() {
        if (shareServer != null) {
            shareServer.stop();
            shareServer = null;
        }
    }

    public void exit() {
        stopShareServer();
        // The hotspot is switched off only when this screen turned it on. stopSelfAp finishes at
        // once when the permission is missing; otherwise it shows a progress dialog while the
        // hotspot is turned off.
        if (!isSelfAp) {
            stopSelfAp();
        }
        else
            finish();
    }

    public void switchToQrPage() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    private boolean checkPermission() {
        int version = DeviceUtils.getSdkInt();
        if (version >= Build.VERSION_CODES.M) {
            return PermissionChecker.hasPermission(this);
        }
        return true;
    }

    private void requestPermission() {
        // Request code 10 is the one onActivityResult matches to retry starting the hotspot.
        ActivityHelper.openPermissionPage((Context) this, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                // After the user returns from the permission page the check is repeated; if the
                // permission is still missing, the screen closes with a toast.
                if (checkPermission()) {
                    startSelfAp();
                } else {
                    ToastHelper.getInstance().showMessageDuration(getString(R.string.toast_permission_error_no_permission_to_quick_share), Toast.LENGTH_LONG);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the QR page returns to the info page first; a second back press calls exit().
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            exit();
        }
    }


    static class ShareHandler extends Handler {

        private WeakReference<ActivityQuickShareApk> activityRef;

        public ShareHandler(ActivityQuickShareApk activity) {
            activityRef = new WeakReference<ActivityQuickShareApk>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityQuickShareApk activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 1: the hotspot is up. The server is started and, if it exists, its real port
                    // replaces 8080 in the URL, which is then pushed to both fragments.
                    case 1:
                        activity.hideProgressDialog();
                        activity.startShareServer();
                        // the server is not started when the apk could not be prepared
                        if (activity.shareServer != null) {
                            activity.serverUrl = "http://192.168.43.1:" + activity.shareServer.getPort();
                            activity.updateShareInfo();
                        }
                        break;
                    case 2:
                        activity.hideProgressDialog();
                        ToastHelper.getInstance().showMessage(R.string.toast_common_self_ap_open_failed);
                        activity.finish();
                        break;
                    case 3:
                        activity.hideProgressDialog();
                        activity.finish();
                        break;
                    // 4 returns to the main screen before finishing, while 3 only finishes.
                    case 4:
                        activity.hideProgressDialog();
                        ActivityHelper.returnToMain(activity);
                        activity.finish();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }

    }
}
