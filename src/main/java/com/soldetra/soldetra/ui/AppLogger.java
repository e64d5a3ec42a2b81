/*
 * A fixed set of tagged log channels, each with its own on/off switch, that write debug and error
 * messages to Android's Log.
 */
package com.soldetra.soldetra.ui;

import android.util.Log;

import com.soldetra.soldetra.core.AppConfig;

public enum AppLogger {

    AppLog("applog",true),

    DevLog("devlog",true),

    NETWORK("network",true),

    JPUSH("jpush",true),

    TRANSFER("transfer",true);

    private String tag;
    private boolean enabled;

    AppLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void debug(String msg) {
        // Nothing is written when AppConfig reports enabled, when this channel is switched off, or
        // when msg is null. A null tag would fall back to a fixed default.
        if (AppConfig.getInstance().isEnabled()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (msg == null) {
            return;
        }
        Log.d((tag == null ? "com.soldetra.u9disk" : tag), msg);
    }

    public void error(String msg) {
        if (AppConfig.getInstance().isEnabled()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (msg == null) {
            return;
        }
        Log.e((tag == null ? "com.soldetra.u9disk" : tag), msg);
    }

}
