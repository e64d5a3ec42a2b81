package com.soldetra.soldetra.core;

import com.soldetra.soldetra.ui.adapter.PreferenceStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's build flags, outside ids and the shared background executor.
 */
public class AppConfig {
    private static AppConfig instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Release mode: the debug log channels stay silent.
     */
    private boolean releaseMode = false;
    /**
     * Legacy mode shows the splash ad on later starts.
     */
    private boolean legacyMode = true;
    private boolean betaMode = false;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isEnabled() {
        return releaseMode;
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }

    public boolean isBetaMode() {
        return betaMode;
    }

    /**
     * Test accounts get an SMS code without the registration check; this build has none.
     */
    public boolean isTestAccount() {
        return false;
    }

    /**
     * Deleted files go to the recycle bin first (FileUtils.moveToRecycle).
     */
    public boolean isRecycleEnabled() {
        return true;
    }

    /**
     * Whether the file lists include hidden files, the "show all files" setting that
     * DeviceConnectionController sets and reads.
     */
    public boolean isShowAllFiles() {
        return PreferenceStore.getInstance().isShowAllFiles();
    }

    public void setShowAllFiles(boolean on) {
        PreferenceStore.getInstance().setShowAllFiles(on);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public boolean isShowHiddenFiles() {
        return PreferenceStore.getInstance().isShowAllFiles();
    }

    /**
     * The splash ad's app id and placement id.
     */
    public String getAppId() {
        return "YOUR_GDT_APP_ID";
    }

    public String getSecretId() {
        return "YOUR_GDT_POS_ID";
    }

    /**
     * The MD5 of the release signing certificate that utils.AppConfig.isLegitimate compares with.
     * No key is held in this build, so no signature passes the check.
     */
    public String getKeyHex() {
        return "";
    }
}
