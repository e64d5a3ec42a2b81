/*
 * Acts on broadcasts according to the command string in the U9WB_KEY_TYPE extra, driving a
 * MainActivity and its controller. The commands cover refreshing views and map markers, reporting
 * the network being connected and its progress, showing wrong-password, timeout and toast
 * messages, and passing Wi-Fi and self-AP on/off changes to the controller. Most branches act only
 * when the activity is set and not in the background. Any exception is printed and reported
 * through ErrorLogger together with the TAG field.
 */
package com.soldetra.soldetra.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.util.ErrorLogger;

public class SoldeTraUpdateReceiver extends BroadcastReceiver {
    private MainActivity mainActivity;
    private String TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing or unknown command matches no branch, so the broadcast is ignored. Calling
            // equals on the constant avoids a NullPointerException when the extra is absent.
            String command = intent.getStringExtra("U9WB_KEY_TYPE");
            if ("U9WB_REFRESH_VIEW".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    mainActivity.refreshView();
                }
            } else if ("U9WB_UPDATE_CONNECTING".equals(command)) {
                String ssid = intent.getStringExtra("U9WB_KEY_WIFI_SSID");
                String bssid = intent.getStringExtra("U9WB_KEY_WIFI_BSSID");
                String nick = intent.getStringExtra("U9WB_KEY_WIFI_NICK");
                boolean favorite = intent.getBooleanExtra("U9WB_KEY_WIFI_FAVORITE", false);
                // Defaults to level 1 when the extra is missing.
                int level = intent.getIntExtra("U9WB_KEY_WIFI_LEVEL", 1);

                if (mainActivity != null && !mainActivity.isInBackground) {
                    // The activity receives only the SSID and level, with null as its second
                    // argument. The controller receives a full record that also carries the BSSID,
                    // nickname and favorite flag.
                    mainActivity.setConnectingWifi(ssid, null, level);
                    WifiRecord wifiRecord = new WifiRecord();
                    wifiRecord.setSsid(ssid);
                    wifiRecord.setBssid(bssid);
                    wifiRecord.setRemark(nick);
                    wifiRecord.setFavorite(favorite);
                    wifiRecord.setLevel(level);
                    mainActivity.getController().notifyConnectingWifi(wifiRecord);
                }
            } else if ("U9WB_UPDATE_CONNECTING_STATUS".equals(command)) {
                String ssid = intent.getStringExtra("U9WB_KEY_WIFI_SSID");
                String bssid = intent.getStringExtra("U9WB_KEY_WIFI_BSSID");
                String nick = intent.getStringExtra("U9WB_KEY_WIFI_NICK");
                boolean favorite = intent.getBooleanExtra("U9WB_KEY_WIFI_FAVORITE", false);
                int level = intent.getIntExtra("U9WB_KEY_WIFI_LEVEL", 1);
                // Defaults to 0 when the extra is missing, which the switch below treats like
                // status 1.
                int status = intent.getIntExtra("U9WB_KEY_WIFI_STATUS", 0);
                if (mainActivity != null && !mainActivity.isInBackground) {
                    mainActivity.updateConnectingWifi(status, level);
                    WifiRecord wifiRecord = new WifiRecord();
                    wifiRecord.setSsid(ssid);
                    wifiRecord.setBssid(bssid);
                    wifiRecord.setRemark(nick);
                    wifiRecord.setFavorite(favorite);
                    wifiRecord.setLevel(level);

                    int progress;
                    // Maps status to a progress value: 1 gives 10, 2 gives 20 and 3 gives 30.
                    // Status 0 or any other value also gives 10.
                    switch (status) {
                        case 1:
                            progress = 10;
                            break;
                        case 2:
                            progress = 20;
                            break;
                        case 3:
                            progress = 30;
                            break;
                        default:
                            progress = 10;
                            break;
                    }
                    mainActivity.getController().notifyConnectingWiFiProgress(wifiRecord, progress);
                }
            } else if ("U9WB_UPDATE_NO_CONNECTION".equals(command)) {
                // Unlike the other activity branches, this refresh also runs while the activity is
                // in the background.
                if (mainActivity != null) {
                    mainActivity.refreshView();
                }
            } else if ("U9WB_SHOW_TOAST".equals(command)) {
                String toast = intent.getStringExtra("U9WB_KEY_TOAST");
                // No activity check is made here. A missing extra passes null to showMessage.
                ToastHelper.getInstance().showMessage(toast);
            } else if ("U9WB_WRONG_PASSWORD".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    String desSsid = intent.getStringExtra("U9WB_KEY_WIFI_SSID");
                    int desType = intent.getIntExtra("U9WB_KEY_WIFI_TYPE", 0);
                    // A missing SSID becomes empty and any positive type is reduced to 1. For
                    // example, type 4 becomes 1 and type 0 stays 0, while a negative type passes
                    // through unchanged.
                    if (desSsid == null)
                        desSsid = "";
                    if (desType > 0)
                        desType = 1;
                    mainActivity.showWifiConnectDenied(desSsid, desType);
                }
            } else if ("U9WB_CONNECT_TIMEOUT".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    // Reports the timeout with the fixed code 110.
                    mainActivity.showConnectError(110);
                }
            } else if ("U9WB_USING_DATA".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    mainActivity.getController().notifyUseMobileData();
                }
            } else if ("U9WB_NO_INTERNET".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    mainActivity.getController().notifyNoNetwork();
                }
            } else if ("U9WB_UPDATE_MAP".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    mainActivity.refreshMapMarkers();
                }
            } else if ("U9WB_NOTIFY_WIFI_STATE".equals(command)) {
                if (mainActivity != null && !mainActivity.isInBackground) {
                    // A missing extra gives -1, which falls to the default case and does nothing.
                    // Values 0 to 3 map to Wi-Fi opened, Wi-Fi closed, self-AP opened and self-AP
                    // closed.
                    int state = intent.getIntExtra("U9WB_WIFI_OR_SELF_AP", -1);
                    switch (state) {
                        case 0:
                            mainActivity.getController().notifyWifiOpened();
                            break;
                        case 1:
                            mainActivity.getController().notifyWifiClosed();
                            break;
                        case 2:
                            mainActivity.getController().notifySelfApOpened();
                            break;
                        case 3:
                            mainActivity.getController().notifySelfApClosed();
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Catching every exception keeps a malformed broadcast from propagating out of
            // onReceive. The message is reported under the method name onReceive.
            e.printStackTrace();
            ErrorLogger.report(context, TAG, "onReceive", e.getMessage());
        }
    }
}
