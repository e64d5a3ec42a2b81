/*
 * Forwards user actions from a chooser panel to the DeviceConnectionController given at
 * construction. Back and cancel both hide the QR panel, confirm starts a scan, and reset calls
 * resetAll. attach stores a context and clears the paused flag, and onPause sets it again.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.content.Context;
import android.databinding.BaseObservable;

import com.soldetra.soldetra.ui.DeviceConnectionController;

public class ChooserActions extends BaseObservable {
    private boolean mPaused = true;
    private Context mContext;
    private DeviceConnectionController host;

    public ChooserActions(DeviceConnectionController host) {
        this.host = host;
    }

    public void attach(Context context) {
        this.mContext = context;
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onBackPressed() {
        host.hideQrPanel();
    }

    public void onConfirm() {
        host.startScan();
    }

    public void onCancelAction() {
        host.hideQrPanel();
    }

    public void onReset() {
        host.resetAll();
    }
}
