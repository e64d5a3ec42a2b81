/*
 * Listens for connectivity and hotspot broadcasts and turns each one into a numeric state code
 * plus an optional SSID for one registered listener. onReceive classifies the broadcast.
 * shouldNotify then compares the result with the last reported state and SSID and with the
 * hotspotActive flag, so repeats are dropped and, while a hotspot is up, only its turning off gets
 * through. lastState and lastSsid change only when the listener is actually called. Nothing is
 * classified or reported until setListener has supplied a listener.
 */
package com.soldetra.soldetra.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.soldetra.soldetra.ui.MyApplication;

import java.lang.reflect.Method;

public class WifiConnectReceiver extends BroadcastReceiver {
    private OnWifiStateListener listener;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    // 上次通知状态
    private int lastState;

    // 上次通知 SSID
    private String lastSsid;

    // 是否处于热点状态
    private boolean hotspotActive = false;

    private boolean scanPending = false;

    public WifiConnectReceiver() {

        // -1 matches no state code, so the first broadcast is reported unless shouldNotify
        // suppresses it as state 6.
        lastState = -1;
        initWifiManager();
    }

    private void initWifiManager() {
        // wifiManager stays null if the application context isn't available yet, and
        // getCurrentSsid then returns its fallback label.
        Context context = MyApplication.getAppContext();
        if (context != null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

    }

    public void setListener(OnWifiStateListener listener) {

        this.listener = listener;
    }

    /**
     * 状态：0 其他，1 wifi 已连接，2 wifi 未连接，3 移动数据已连接，
     * 4 移动数据未连接，5 热点已激活，6 热点未激活
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here also skips shouldNotify, so hotspotActive and the last reported values
        // are not updated while no listener is set.
        if (listener == null) {
            return;
        }

        int state = 0;
        String ssid = null;

        // Fetched from the broadcast's context on the first broadcast and reused afterwards.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // Any other action leaves state 0 and ssid null, and that pair still goes through
        // shouldNotify.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Wifi 连接状态
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                if (activeNetInfo.isConnected()) {

                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        state = 1;
                        // "WiFi" is returned as the SSID when no real SSID can be read.
                        ssid = getCurrentSsid("WiFi");


                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        state = 3;
                    }
                } else {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        state = 2;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        state = 4;
                    }
                }
            }
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent
                .getAction())) {
            // 热点状态变化消息
            int apState = intent.getIntExtra("wifi_state", 14);

            // A missing extra yields 14, which is not 13, so such a broadcast is classified as
            // state 6.
            if (apState == 13) {
                // 热点激活
                state = 5;
                ssid = getCurrentSsid("热点网络");
            } else {
                state = 6;
            }
        }

        // shouldNotify also updates hotspotActive as a side effect, whether or not it returns
        // true.
        if (shouldNotify(state, ssid)) {
            // 记录通知状态，防止同一状态重复通知
            lastSsid = ssid;
            lastState = state;

            listener.onWifiStateChanged(state, ssid);
        }
    }

    /**
     * 判断是否应该发送通知
     */
    private boolean shouldNotify(final int state, final String ssid) {
        boolean notify = false;

        // Example: last reported 1 with SSID "A", then a broadcast gives 5. hotspotActive is still
        // false and 5 differs from 1, so it is reported and the flag is set. A later 1 is then
        // dropped, while 6 is reported and clears the flag.
        if (hotspotActive) {
            // 若热点处于激活状态，只接受热点状态发生的变化
            if (state == 6) {
                notify = true;
            }
        } else {
            if (state == 6) {
                // 处于非热点状态时，不通知此状态
                notify = false;
            } else {
                // Same state with both SSIDs null gives false, so two identical mobile-data states
                // in a row are reported once.
                if (lastState == state) {
                    // 状态未发生变化， 判断 SSID 的变化
                    if (lastSsid != null) {
                        notify = !lastSsid.equals(ssid);
                    } else {
                        // 上次通知的 SSID 为 NULL
                        if (ssid != null) {
                            notify = true;
                        }
                    }
                } else {
                    // 状态发生变化，可以直接通知
                    notify = true;
                }
            }
        }

        // The flag changes after the decision, so the broadcast that first reports state 5 is
        // itself judged as a non-hotspot state.
        if (state == 5) {
            hotspotActive = true;
        } else if (state == 6) {
            hotspotActive = false;
        }

        return notify;
    }

    /**
     * The argument is a fallback label that is replaced only when wifiManager exists. With Wi-Fi
     * on it takes the current connection's SSID, and with Wi-Fi off it takes the hotspot
     * configuration's SSID if reflection returns one.
     */
    private String getCurrentSsid(String ssid) {
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                ssid = wifiManager.getConnectionInfo().getSSID();
            } else {
                WifiConfiguration wifiConfig = getWifiApConfiguration(wifiManager);
                if (wifiConfig != null) {
                    ssid = wifiConfig.SSID;
                }
            }
        }

        return ssid;
    }

    /**
     * Calls WifiManager's getWifiApConfiguration through reflection; any failure is printed and
     * null is returned.
     */
    public WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod(
                    "getWifiApConfiguration");
            method.setAccessible(true);
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface OnWifiStateListener {
        void onWifiStateChanged(int state, String ssid);
    }
}
