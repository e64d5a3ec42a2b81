/*
 * Presents the Wi-Fi disk state for data binding: the current network label, whether wifi mode is
 * on and the server address to show. attach and refresh both read isWifiMode from the host and
 * then rebuild the label and URL. enableWithoutApp and disableWithoutApp start or stop the
 * session's server and log the matching event.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.utils.UarLogger;

public class WifiDiskPresenter extends BaseObservable {
    private com.soldetra.soldetra.ui.DeviceConnectionController host;
    private Context mContext;
    private com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector session;
    private boolean withoutAppEnabled = false;
    private boolean mPaused = true;
    private boolean connected = false;
    private String wifiLabel;
    private String accessUrl;

    public boolean isConnected() {
        return connected;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public WifiDiskPresenter(com.soldetra.soldetra.ui.DeviceConnectionController host) {
        this.host = host;
        this.session = this.host.getTransferQueue();
    }

    public void enableWithoutApp(Context context) {
        withoutAppEnabled = true;
        session.startServer();
        UarLogger.logEvent(context, "OpenWithoutApp");
    }

    public void attach(Context context) {
        mContext = context;
        // Unpausing before updateLabel lets the label be built. mContext must be set first,
        // because updateLabel reads strings from it.
        mPaused = false;
        connected = host.isWifiMode();
        updateLabel();
        updateAccessUrl();
    }

    public void onPause() {
        mPaused = true;
    }

    public void disableWithoutApp(Context context) {
        withoutAppEnabled = false;
        session.stopServer();
        UarLogger.logEvent(context, "CloseWithoutApp");
    }

    public void onBackPressed() {
        ChooserSingleton.getInstance().close();
    }

    public void refreshConnection() {
        host.openMainPanel();
    }

    public void refreshDevice() {
        host.loadDeviceList();
    }

    public void refresh() {
        connected = host.isWifiMode();
        updateLabel();
        updateAccessUrl();
    }

    public String getWifiLabel() {
        return wifiLabel;
    }

    /**
     * Skipped while paused, so a refresh after onPause keeps the old label. An empty or null SSID
     * shows the no-Wi-Fi text instead of the network name.
     */
    private void updateLabel() {
        if (mPaused) {
            return;
        }
        String ssid = host.getSSID();
        if (TextUtils.isEmpty(ssid)) {
            wifiLabel = mContext.getString(R.string.label_connect_network_no_wifi);
        } else {
            wifiLabel = mContext.getString(R.string.label_connect_network_current, ssid);
        }
        // data binding property ids
        notifyPropertyChanged(70);
        notifyPropertyChanged(12);
    }

    private void updateAccessUrl() {
        // When not connected, accessUrl keeps the value it last had and no change is notified.
        if (connected) {
            accessUrl = session.getServerUrl();
            notifyPropertyChanged(111);
        }
    }
}
