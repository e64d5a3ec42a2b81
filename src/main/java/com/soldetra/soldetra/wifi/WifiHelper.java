/*
 * Process-wide helper around WifiManager and ConnectivityManager that reads Wi-Fi and network
 * state, the device MAC address and IP string, and switches between Wi-Fi and the hotspot.
 * getInstance refreshes the shared context and WifiManager on every call with a non-null context,
 * and methods that use those fields depend on that having happened. Hotspot control goes through
 * reflective WifiManager calls, and state changes are confirmed by polling. ensureWifiEnabled and
 * stopHotspotAsync poll on new threads and report through MyGeneralBooleanCallBack, while
 * startHotspot first blocks its caller until Wi-Fi turns off. Depending on the path taken,
 * callbacks run on the caller's thread or on a worker thread.
 */
package com.soldetra.soldetra.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.soldetra.soldetra.support.MyGeneralBooleanCallBack;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * wifi连接辅助类
 */
public class WifiHelper {
    /**
     * Shared by all callers; getInstance overwrites its fields instead of creating a new helper.
     */
    private static WifiHelper instance;

    private WifiManager wifiManager;
    /**
     * Held weakly so the helper does not keep the supplied context alive; methods that call get()
     * on it need that context to still exist.
     */
    private WeakReference<Context> contextRef;

    private final String TAG = getClass().getName();

    /**
     * In-memory copy of the MAC address, filled by getMacAddress and kept uppercase.
     */
    private String cachedMac = null;

    private int retryLimit = 1;

    private WifiHelper() {

    }

    /**
     * Synchronized so concurrent first calls create one instance. A non-null context replaces the
     * stored context and WifiManager each time. A null context returns the instance with whatever
     * was set before, or with both fields null on the very first call.
     */
    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper();
        }

        if (context != null) {
            instance.contextRef = new WeakReference<Context>(context);
            instance.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return instance;
    }

    /**
     * 获取系统连接管理器
     */
    private ConnectivityManager getConnectivityManager() {
        // The service is looked up on each call, so it follows whichever context getInstance
        // supplied last.
        return (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取当前激活的网络信息。以判断当前网络是否已连接
     *
     * @return 网络信息
     */
    private NetworkInfo getActiveNetworkInfo() {
        // Exceptions from the lookup are printed and reported as null, the same result as a
        // collected context.
        try {
            if (contextRef.get() != null) {
                return getConnectivityManager().getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取当前激活的网络。
     *
     * @return 网络
     */
    @TargetApi(23)
    private Network getActiveNetwork() {
        try {
            // getActiveNetwork exists from API 23; below that, or without a context, null is
            // returned and callers fall through to their other checks.
            if (DeviceUtils.getSdkInt() >= 23 && contextRef.get() != null) {
                return getConnectivityManager().getActiveNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 去掉字符串前头和尾部的引号
     *
     * @param str 字符串
     * @return 未包含引号的字符串
     */
    public static String stripQuotes(String str) {
        // The length must exceed 2, so a bare pair of quotes is returned unchanged. "\"Home\""
        // becomes Home, and an unquoted name is returned as is.
        if (str != null
                && (str.length() > 2) && str.startsWith("\"")
                && str.endsWith("\"")) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    // 检查wifi功能打开
    public boolean isWifiEnabled() {
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * 是否连接上wifi
     */
    @TargetApi(21)
    public boolean isWifiConnected() {
        // Checks run from strictest to loosest, and the first one that succeeds returns true.
        if (isWifiNetworkConnected()) {
            return true;
        }

        // From API 21, a connected Wi-Fi network anywhere in the network list counts, even if it
        // isn't the active one.
        if (DeviceUtils.getSdkInt() >= 21) {
            // 检查所有网络中是否有已连接的 wifi 网络
            ConnectivityManager cm = getConnectivityManager();
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = cm.getNetworkInfo(network);
                    if (info != null
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }

        // On ROMs that DeviceUtils.isLegacyRom flags, a Wi-Fi network that merely exists counts as
        // connected, without checking isConnected.
        if (DeviceUtils.getSdkInt() >= 21 && DeviceUtils.isLegacyRom()) {
            // 所有网络中存在 wifi 网络即视为已连接
            ConnectivityManager cm = getConnectivityManager();
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = cm.getNetworkInfo(network);
                    if (info != null
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否连接上网络
     */
    public boolean isNetworkConnected() {
        // Uses the application context rather than contextRef, so this check does not depend on
        // getInstance having been given a context.
        Context context = MyApplication.getAppContext();
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // The active network must report both isConnected and the CONNECTED state.
                if (mNetworkInfo != null)
                    return mNetworkInfo.isConnected() && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;

            }

        }
        return false;
    }

    /**
     * 是否连接上wifi网络
     */
    @TargetApi(21)
    public boolean isWifiNetworkConnected() {
        // With Wi-Fi off this returns false before any connectivity lookup.
        if (!isWifiEnabled()) {
            return false;
        }


        NetworkInfo activeNetInfo = getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetInfo.isConnected()) {
            // 当前激活网络已连接Wifi
            return true;
        }

        // Second chance through the API 23 active Network, used when getActiveNetworkInfo gave
        // null or a non-Wi-Fi result.
        Network activeNet = getActiveNetwork();
        if (activeNet != null) {
            NetworkInfo info = getConnectivityManager().getNetworkInfo(activeNet);
            if (info != null
                    && info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * From API 23, binding to null releases any network the process was bound to, so traffic
     * follows the default network again. Older versions have nothing to release, and true is
     * returned.
     */
    @TargetApi(23)
    public boolean unbindNetwork() {
        if (DeviceUtils.getSdkInt() >= 23) {
            ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.bindProcessToNetwork(null);
        }

        return true;
    }

    /**
     * 当前的连接信息
     *
     * @return 如果wifi未开、未连接均返回null
     */
    public WifiInfo getConnectionInfo() {
        // Needs Wi-Fi enabled, one of the isWifiConnected checks to pass, and wifiManager to be
        // set; otherwise the result is null.
        if (isWifiEnabled() && isWifiConnected() && wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * 设备当前连接到的SSID
     *
     * @return 未连接上SSID时返回NULL
     */
    public String getSsid() {
        // The value from getSSID goes through stripQuotes, so a quoted name comes back without its
        // quotes.
        if (!isWifiConnected()) {
            return null;
        }
        String ssid = null;
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            ssid = stripQuotes(ssid);
        }
        return ssid;
    }

    /**
     * 当前连接的wifi bssid
     *
     * @return 未连接上SSID时返回NULL
     */
    public String getBssid() {
        // Null whenever getConnectionInfo returns null, that is, when Wi-Fi is off or not
        // connected.
        String bssid = null;
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
            bssid = stripQuotes(bssid);
        }
        return bssid;
    }

    /**
     * Mac地址
     *
     * @return 无法获取连接信息时返回""
     */
    @SuppressWarnings("deprecation")
    public String getMacAddress() {
        // The in-memory value is reused only if it is non-empty, not "02:00:00:00:00:00" and not
        // prefixed "02:1A:11"; in every other case the lookup runs again.
        if (cachedMac != null && !"".equals(cachedMac) && !"02:00:00:00:00:00".equals(cachedMac) && !cachedMac.toUpperCase().startsWith("02:1A:11")) {
            return cachedMac;
        }

        Context context = MyApplication.getAppContext();
        if (context != null) {
            // The "macAddress" preferences file keeps the value across process restarts. A stored
            // value is uppercased and returned before WifiManager is asked.
            SharedPreferences mySharedPreferences = context.getSharedPreferences("macAddress", Context.MODE_PRIVATE);
            String tmpMac = mySharedPreferences.getString("mac", null);
            if (tmpMac != null) {
                cachedMac = tmpMac.toUpperCase();
                return cachedMac;
            }
        }
        // "" is returned without caching when no MAC can be read, so the next call tries again.
        if (wifiManager == null) {
            return "";
        }
        WifiInfo mobileInfo = wifiManager.getConnectionInfo();
        if (mobileInfo == null) {
            return "";
        }
        String mac = mobileInfo.getMacAddress();
        if (mac == null) {
            return "";
        }
        // On API 23 and later, if WifiManager gives one of the rejected values, the interface name
        // is read from the system property wifi.interface through reflection, with wlan0 as the
        // default. That interface's hardware address is then used instead. If reflection throws,
        // mac keeps the WifiManager value.
        if (DeviceUtils.getSdkInt() >= 23 && ("02:00:00:00:00:00".equals(mac) || mac.toUpperCase().startsWith("02:1A:11"))) {
            try {
                String wifiInterface = (String) contextRef.get().getClassLoader()
                        .loadClass("android.os.SystemProperties")
                        .getMethod("get", String.class, String.class)
                        .invoke(null, "wifi.interface", "wlan0");
                mac = getMacFromInterface(wifiInterface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whatever value was reached is cached and persisted, including the fallback value from
        // getMacFromInterface.
        cachedMac = mac.toUpperCase();
        // 保存 MAC 地址
        if (context != null) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("macAddress", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("mac", cachedMac);
            editor.apply();
        }
        return cachedMac;
    }

    /**
     * Formats each interface's hardware address as hex pairs joined by colons and returns the one
     * whose name equals the argument. Interfaces without an address are skipped. No match, or an
     * exception, yields "02:00:00:00:00:00".
     */
    private String getMacFromInterface(final String name) {
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaceList) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (Byte b : macBytes) {
                    // %02X with a Byte argument prints negative bytes as two unsigned digits, e.g.
                    // -1 as FF. For bytes 0x00 0x1A this builds "00:1A:", and the trailing colon
                    // is removed just below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                String mac = res1.toString();
                if (nif.getName().equals(name)) {
                    return mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 当前设备连接的IP地址
     *
     * @return 未连接上SSID时返回0
     */
    private int getIpAddress() {
        // 0 stands for no Wi-Fi connection info.
        int ip = 0;
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo != null) {
            ip = wifiInfo.getIpAddress();
        }
        return ip;
    }

    /**
     * IP地址字符串
     *
     * @return IP地址
     */
    public String getIpAddressString() {
        // While the hotspot is on, this fixed address is returned without reading WifiInfo.
        if (isHotspotEnabled()) {
            //热点模式，默认热点IP 192.168.43.1
            return "192.168.43.1";
        }

        return formatIpAddress(getIpAddress());
    }

    /**
     * The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
     * keeps each part within 0..255 even for negative ints.
     */
    private static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
    }

    /**
     * 无网络: -1，wifi: 0，其他移动网络: 1，2G: 2，3G: 3，4G: 4
     */
    public int getNetworkType() {
        // Only a connected active network counts; a connected type other than Wi-Fi or mobile also
        // yields -1.
        NetworkInfo activeNetInfo = getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return -1;
        }

        int type = activeNetInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 0;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Mobile networks are graded by subtype through getNetworkTypeFromSubtype.
            int subType = activeNetInfo.getSubtype();
            return getNetworkTypeFromSubtype(subType);
        }

        return -1;
    }


    // 设置wifi可用状态
    private void setWifiEnabled(boolean enabled) {
        // Relies on wifiManager having been set through getInstance.
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Requests Wi-Fi on. A new thread then polls isWifiEnabled every 500 ms for up to 20 checks
     * (about 10 s) and passes the final state, true or false, to the callback on that thread.
     */
    private void enableWifi(final MyGeneralBooleanCallBack callback) {
        setWifiEnabled(true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < 20; ++i) {
                    if (!isWifiEnabled()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                boolean enabled = wifiManager.isWifiEnabled();
                if (callback != null) {
                    callback.callBack(enabled);
                }
            }
        }).start();
    }

    /**
     * 打开wifi，热点开启时先关闭热点
     */
    public void ensureWifiEnabled(final MyGeneralBooleanCallBack callback) {
        // If Wi-Fi is already on, the callback runs at once on the caller's thread.
        if (isWifiEnabled()) {
            if (callback != null) {
                callback.callBack(true);
            }
        } else {
            if (isHotspotEnabled()) {
                // The hotspot is stopped with ensureWifi true, so once it is off stopHotspotAsync
                // calls ensureWifiEnabled with this inner callback, and that call enables Wi-Fi.
                // If the inner callback gets true, enableWifi runs again for the outer callback
                // and finds Wi-Fi already on. Otherwise the outer callback gets the current Wi-Fi
                // state, the same result as when the hotspot does not stop in time.
                stopHotspotAsync(true, new MyGeneralBooleanCallBack() {
                    @Override
                    public void callBack(boolean value) {
                        if (value) {
                            enableWifi(callback);
                        } else {
                            if (callback != null) {
                                callback.callBack(wifiManager.isWifiEnabled());
                            }
                        }
                    }
                });
            } else {
                enableWifi(callback);
            }
        }
    }

    /**
     * Turns the hotspot off by calling setWifiApEnabled through reflection with the current
     * configuration and false; errors are only printed.
     */
    private void stopHotspot() {
        if (isHotspotEnabled()) {
            try {
                WifiConfiguration wifiConfig = getHotspotConfig();
                Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(wifiManager, wifiConfig, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopHotspot runs on the caller's thread, then a new thread checks every second for up to 15
     * s. If the hotspot went off, it either chains into ensureWifiEnabled or reports true; on
     * timeout it reports false.
     */
    public void stopHotspotAsync(final boolean ensureWifi, final MyGeneralBooleanCallBack callback) {
        stopHotspot();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int totalMS = 15000;

                boolean complete = false;

                int ms = 0;

                while (ms < totalMS) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ms += 1000;

                    if (!isHotspotEnabled()) {
                        complete = true;
                        break;
                    }
                }

                if (complete) {
                    if (ensureWifi) {
                        ensureWifiEnabled(callback);
                    } else if (callback != null) {
                        callback.callBack(true);
                    }
                } else {
                    if (callback != null) {
                        callback.callBack(false);
                    }

                }
            }
        }).start();
    }

    /**
     * 热点是否已激活。
     */
    public boolean isHotspotEnabled() {
        // false is also the result when reflection fails, so a state that can't be read counts as
        // hotspot off.
        boolean enabled = false;
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * 设置热点无线设备配置信息
     */
    public void setHotspotConfig(WifiConfiguration wifiConfig) {
        // Reflective setter; failures are only printed, and nothing tells the caller whether the
        // call took effect.
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.setAccessible(true);
            method.invoke(wifiManager, wifiConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取热点无线设备配置信息
     */
    public WifiConfiguration getHotspotConfig() {
        // Null when reflection fails or the call returns no configuration.
        WifiConfiguration wifiConfiguration = null;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiConfiguration;
    }

    /**
     * 启动热点
     */
    public void startHotspot(final String ssid, final String bssid, final String password, final MyGeneralBooleanCallBack callback) {
        // An already active hotspot is reported as success without applying the given ssid, bssid
        // or password.
        if (isHotspotEnabled()) {
            if (callback != null) {
                callback.callBack(true);
            }
            return;
        }

        if (isWifiEnabled()) {
            setWifiEnabled(false);
        }

        // Blocks the calling thread, checking every 100 ms for up to 100 checks (about 10 s) until
        // Wi-Fi reports off.
        int count = 0;
        while (count < 100) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;


            if (!isWifiEnabled()) {
                break;
            }
        }

        if (!isWifiEnabled()) {
            // The outcome is taken from polling isHotspotEnabled on a new thread every second for
            // up to 15 s.
            enableHotspot(ssid, bssid, password);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int totalMS = 15000;

                    boolean complete = false;

                    int ms = 0;

                    while (ms < totalMS) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ms += 1000;

                        if (isHotspotEnabled()) {
                            complete = true;
                            break;
                        }
                    }

                    if (complete) {
                        if (callback != null) {
                            callback.callBack(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.callBack(false);
                        }

                    }
                }
            }).start();
        } else {
            // If Wi-Fi is still on after the wait, failure is reported on the caller's thread.
            if (callback != null) {
                callback.callBack(false);
            }
        }
    }

    private boolean enableHotspot(String ssid, String bssid, String password) {

        // A password shorter than 8 characters fails before any system call; a null password
        // builds a configuration with no key settings.
        if (password != null) {
            if (password.length() < 8) {
                return false;
            }
        }


        try {
            Method method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Only non-null arguments are written into the configuration. With a password it
            // allows WPA and RSN with CCMP and TKIP ciphers under WPA_PSK key management.
            WifiConfiguration netConfig = new WifiConfiguration();
            if (ssid != null)
                netConfig.SSID = ssid; // wifi 热点名称
            if (bssid != null)
                netConfig.BSSID = bssid; // wifi 热点mac
            if (password != null) {
                netConfig.preSharedKey = password; // wifi 热点密码
                netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }

            // Any exception, including unboxing a null result, ends in false.
            return (Boolean) method.invoke(wifiManager, netConfig, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 2/2.5g: 2 <br/>
     * 3g: 3 <br/>
     * 4g: 4 <br/>
     * 其他: 1 <br/>
     */
    private int getNetworkTypeFromSubtype(int networkType) {
        // Subtypes not listed here, including unknown ones, fall to 1.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 1;
        }
    }


    @TargetApi(23)
    public boolean isSupported() {
        // Returns true on every API level.
        return true;
    }
}
