/*
 * Tracks one file-transfer session and broadcasts TransferStatus snapshots to registered
 * listeners. start seeds the counters, starts a 30-second repeating watchdog and reports type 2.
 * onTransferEvent adds bytes, counts each uid once, updates the migrate record and reports type 3.
 * onConnectionChanged ends the session and marks the record with state 1 when every item
 * succeeded. The watchdog reports type 8 and stops the session when neither bytes nor successes
 * moved between two ticks; Wi-Fi changes restart it.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiConnectReceiver;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TransferSessionManager implements WifiConnectReceiver.OnWifiStateListener {
    public static final String TAG = "i";
    /**
     * Written both by callers and by the Timer thread through checkTimeout.
     */
    private volatile boolean running;
    /**
     * Uids already counted; a repeated uid adds nothing to the success counts.
     */
    private HashSet<String> seenKeys = new HashSet<>();
    private String sessionKey;
    private long total;
    private long bytesReceived;
    /**
     * Type of the last status sent, -1 before any; currentStatus rebuilds a snapshot from it.
     */
    private int lastType = -1;
    private long successCount;
    private long acceptedCount;
    private long limit;
    private String localDevice;
    private String remoteDevice;
    private long errorCount;
    private boolean timedOut;
    private long fileCount;
    private Vector<SessionListener> listeners = new Vector<>();
    private SessionTask timeoutTask;
    private Timer timer;
    private static TransferSessionManager instance;

    public static TransferSessionManager getInstance() {
        if (instance == null) {
            synchronized (TransferSessionManager.class) {
                if (instance == null) {
                    instance = new TransferSessionManager();
                }
            }
        }
        return instance;
    }

    private final WifiConnectReceiver wifiReceiver = new WifiConnectReceiver();

    public TransferSessionManager() {
        wifiReceiver.setListener(this);
        final IntentFilter aFilter = new IntentFilter();
        aFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        aFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Context context = MyApplication.getAppContext();
        if (context != null)
            context.registerReceiver(wifiReceiver, aFilter);
    }

    /**
     * base seeds both successCount and acceptedCount, so with base 4 and aTotal 10, six more
     * distinct uids complete the session.
     */
    public void start(String aLocalDevice, String aRemoteDevice, String aKey, long base, long aTotal, long aLimit) {
        running = true;
        sessionKey = aKey;
        total = aTotal;
        successCount = base;
        acceptedCount = base;
        limit = aLimit;
        localDevice = aLocalDevice;
        remoteDevice = aRemoteDevice;
        restartTimer();
        notifyStatus(buildStatus(2));
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ignored unless running. Type 3 only adds bytes, type 5 just reports, types 6 and 11 count
     * accepted items, and 7 to 9 count files. Type 6 raises errorCount before the uid check, so
     * events 6 then 11 for uid "a" give errorCount 1 and one success.
     */
    public void onTransferEvent(long deltaBytes, int eventType, String uid) {
        if (!running) return;
        switch (eventType) {
            case 3:
                bytesReceived += deltaBytes;
                break;
            case 5:
                notifyStatus(buildStatus(5));
                break;
            case 6:
                // An empty uid is dropped before any counter changes.
                if (TextUtils.isEmpty(uid)) return;
                errorCount++;
                // fall through
            case 11:
                if (TextUtils.isEmpty(uid)) return;
                if (seenKeys.add(uid)) {
                    acceptedCount++;
                    successCount++;
                    DbManager.getInstance().updateMigrateRecordState(localDevice, remoteDevice, 0);
                    notifyStatus(buildStatus(3));
                }
                break;
            case 7:
            case 8:
            case 9:
                if (TextUtils.isEmpty(uid)) return;
                if (seenKeys.add(uid)) {
                    fileCount++;
                    successCount++;
                    DbManager.getInstance().updateMigrateRecordState(localDevice, remoteDevice, 0);
                    notifyStatus(buildStatus(3));
                }
                break;
        }
    }

    /**
     * When not running, listeners get onCancelled unless the session ended by timeout. Status 6 is
     * sent only when the devices match the session's, compared as concatenated strings, or both
     * are empty, but finish runs either way.
     */
    public void onConnectionChanged(String aLocalDevice, String aRemoteDevice) {
        if (!running) {
            if (!timedOut) {
                for (SessionListener iSessionListener : listeners.toArray(new SessionListener[0]))
                    iSessionListener.onCancelled();
            }
            return;
        }
        if (TextUtils.equals(aLocalDevice + aRemoteDevice, localDevice + remoteDevice)
                || (TextUtils.isEmpty(aLocalDevice) && TextUtils.isEmpty(aRemoteDevice))) {
            notifyStatus(buildStatus(6));
            stopTimers();
        }
        finish(aLocalDevice, aRemoteDevice);
    }

    /**
     * A total of 0 never marks completion; with total 10 and successCount 10 the record for the
     * passed devices gets state 1.
     */
    private void finish(String aLocalDevice, String aRemoteDevice) {
        if (total != 0L && successCount == total) {
            DbManager.getInstance().updateMigrateRecordState(aLocalDevice, aRemoteDevice, 1);
        }
        running = false;
        stopTimers();
    }

    public TransferStatus buildStatus(int type) {
        return TransferStatus.create(type, bytesReceived, sessionKey, total, successCount, errorCount, acceptedCount, limit, fileCount);
    }

    public void sendDefaultStatus() {
        notifyStatus(TransferStatus.createDefault());
    }

    /**
     * Runs on the Timer thread every 30 seconds. Marks are compared before being refreshed, and a
     * new task starts with marks 0. With base 0 and no bytes, the first tick times out at 30
     * seconds. With base 4, the first tick sees 4 against 0 and the earliest timeout is 60
     * seconds.
     */
    final void checkTimeout() {
        SessionTask task = timeoutTask;
        if (task != null) {
            if (task.matchesBytes(bytesReceived) && task.matchesCount(successCount)) {
                timedOut = true;
                running = false;
                stopTimers();
                notifyStatus(buildStatus(8));
            }
            // stopTimers nulls timeoutTask, so the marks are not refreshed after a timeout.
            synchronized (TransferSessionManager.class) {
                if (timeoutTask != null) {
                    task.setBytesMark(bytesReceived);
                    task.setCountMark(successCount);
                }
            }
        }
    }

    /**
     * Nulling the fields lets onWifiStateChanged tell that no watchdog is active.
     */
    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Also clears listeners, so they must be added again after a reset.
     */
    public void reset() {
        stopTimers();
        timer = null;
        timeoutTask = null;
        total = 0;
        bytesReceived = 0;
        successCount = 0;
        acceptedCount = 0;
        errorCount = 0;
        fileCount = 0;
        sessionKey = "";
        timedOut = false;
        lastType = -1;
        listeners.clear();
        running = false;
    }

    /**
     * Iterates a copy so a listener can add or remove itself in its callback. The status is
     * recycled after every callback, so listeners must not keep it.
     */
    private void notifyStatus(TransferStatus status) {
        for (SessionListener listener : listeners.toArray(new SessionListener[0]))
            listener.onStatus(status);
        lastType = status.type;
        TransferStatus.recycle(status);
    }

    public TransferStatus currentStatus() {
        return buildStatus(lastType);
    }

    /**
     * Ignores a listener already registered.
     */
    public void addListener(SessionListener sl) {
        if (!listeners.contains(sl)) {
            listeners.add(sl);
        }
    }

    public void removeListener(SessionListener sl) {
        listeners.remove(sl);
    }

    /**
     * Type 0 is ignored, and nothing restarts unless a timer exists; a restart gives fresh marks
     * of 0.
     */
    @Override
    public void onWifiStateChanged(int aType, String aSSID) {
        if (aType != 0 && timer != null) {
            restartTimer();
        }
    }

    /**
     * Any previous timer is cancelled first; the new check first runs 30 seconds from now and
     * repeats every 30 seconds.
     */
    private void restartTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ignore) {
        }
        timer = new Timer();
        timeoutTask = new SessionTask(this) {
            @Override
            public void run() {
                checkTimeout();
            }
        };
        timer.schedule(timeoutTask, 30 * 1000, 30 * 1000);
    }

    /**
     * Holds bytesReceived and successCount as seen at the previous tick.
     */
    abstract class SessionTask extends TimerTask {
        private final TransferSessionManager owner;

        public SessionTask(TransferSessionManager TransferSessionManager) {
            owner = TransferSessionManager;
        }

        public long bytesMark;
        public long countMark;

        public void setBytesMark(long bytesMark) {
            this.bytesMark = bytesMark;
        }

        public void setCountMark(long countMark) {
            this.countMark = countMark;
        }

        public boolean matchesCount(long countMark) {
            return countMark == this.countMark;
        }

        public boolean matchesBytes(long bytesMark) {
            return bytesMark == this.bytesMark;
        }
    }

    public interface SessionListener {
        void onStatus(TransferStatus status);
        void onCancelled();
    }

}
