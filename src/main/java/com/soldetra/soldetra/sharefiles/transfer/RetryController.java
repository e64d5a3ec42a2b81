/*
 * Retries a failed transfer step a bounded number of times, depending on how the network has
 * changed since the last reset. init and reset store the current network type and hotspot state as
 * a baseline. retry and retryWithDelay compare a fresh reading with it and then run up to four
 * attempts, wait up to ten seconds for a network, or report the stored error code. retry drives a
 * RetryActionListener with an action number, retryWithDelay a RetryErrorListener through
 * tryDownload. The retry count doubles as a guard, since callers start a round only while it is
 * zero.
 */
package com.soldetra.soldetra.sharefiles.transfer;

import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.util.concurrent.TimeUnit;

public class RetryController {

    private int retryCount;
    private final int MAX_RETRIES = 4;
    private boolean cancelled;
    private final int MAX_WAIT_SECONDS = 10;

    private boolean hasNetwork;
    private int mErrorCode;
    private int networkState;
    private int lastNetworkState;
    private boolean isNoNetwork;
    private boolean networkSwitched;
    private boolean isHotspotOn;
    private boolean wasHotspotOn;
    private RetryActionListener actionListener;
    private RetryErrorListener retryListener;

    public void init() {
        refreshNetworkState();
        lastNetworkState = networkState;
        wasHotspotOn = isHotspotOn;
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public void reset() {
        mErrorCode = 0;
        resetRetryCount();
        lastNetworkState = networkState;
        wasHotspotOn = isHotspotOn;
    }

    private void refreshNetworkState() {
        networkState = WifiHelper.getInstance(MyApplication.getAppContext()).getNetworkType();
        // A type of -1 clears hasNetwork; type 0 sets isNoNetwork while hasNetwork stays true.
        hasNetwork = networkState != -1;
        isNoNetwork = networkState == 0;
        // The new value depends on the old one: for type 0 it flips on each call (false, true,
        // false), for other types except -1 it keeps its value, and -1 clears it.
        networkSwitched = networkState != -1 && networkSwitched != isNoNetwork;
        isHotspotOn = WifiHelper.getInstance(MyApplication.getAppContext()).isHotspotEnabled();
    }

    public void retry(int action) {
        try {
            // A 100 ms pause comes before the network reading; an interrupt is printed and
            // ignored.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        refreshNetworkState();
        // A hotspot that is on now and was on at the baseline retries at once, whatever the
        // network type.
        if (isHotspotOn) {
            if (wasHotspotOn) {
                retryImmediately(action);
                return;
            }
        }
        retryOnNetwork(action);
    }

    private void retryOnNetwork(int action) {
        // With a network, a retry happens only if the type equals the baseline or is 0; any other
        // change reports the stored error. Without one, it waits up to ten seconds and retries
        // only if a network appears and the task isn't cancelled.
        if (hasNetwork) {
            if (lastNetworkState == networkState) {
                retryImmediately(action);
            } else if (isNoNetwork) {
                retryImmediately(action);
            } else if (networkSwitched) {
                actionListener.onError(mErrorCode);
            } else {
                actionListener.onError(mErrorCode);
            }
            return;
        }
        if (waitForNetwork() && !isCancelled()) {
            retryImmediately(action);
        } else {
            actionListener.onError(mErrorCode);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private void retryImmediately(int action) {
        // After a round of four failures retryCount stays at 4, so a further call reports the
        // error at once until reset clears it.
        if (retryCount == MAX_RETRIES) {
            actionListener.onError(mErrorCode);
            return;
        }
        // Index of the last attempt that neither succeeded nor was cancelled
        int lastFailed = 0;
        for (int i = 0; i < MAX_RETRIES; i++) {
            // Incrementing before the attempt keeps the count nonzero while the action runs, so
            // failure callbacks inside it see isRetryCountZero false and start no nested round.
            retryCount++;
            if (actionListener.onRetryAction(action) || isCancelled()) {
                retryCount = 0;
                break;
            }
            lastFailed = i;
        }
        // lastFailed reaches 3 only if all four attempts failed; for example, success on the third
        // attempt leaves it at 1 and no error is sent.
        if (lastFailed == 3) {
            actionListener.onError(mErrorCode);
        }
    }

    public void retryWithDelay() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        refreshNetworkState();
        if (isHotspotOn) {
            if (wasHotspotOn) {
                retryCallback();
                return;
            }
        }
        fallbackRetry();
    }

    private void fallbackRetry() {
        if (hasNetwork) {
            if (lastNetworkState == networkState) {
                retryCallback();
            } else if (isNoNetwork) {
                retryCallback();
            } else if (networkSwitched) {
                retryListener.onError(mErrorCode);
            } else {
                retryListener.onError(mErrorCode);
            }
            return;
        }
        if (waitForNetwork() && !isCancelled()) {
            retryCallback();
        } else {
            retryListener.onError(mErrorCode);
        }
    }

    private boolean waitForNetwork() {
        // Index of the last second waited without a network
        int lastWaited = 0;
        // Checks up to ten times, one second apart, and returns false only if the tenth check
        // still found no network; a network on the third check breaks with lastWaited 1 and
        // returns true.
        for (int i = 0; i < MAX_WAIT_SECONDS; i++) {
            refreshNetworkState();
            if (hasNetwork) break;
            try {
                TimeUnit.SECONDS.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastWaited = i;
        }
        return lastWaited != MAX_WAIT_SECONDS - 1;
    }

    private void retryCallback() {
        if (retryCount == MAX_RETRIES) {
            actionListener.onError(mErrorCode);
            return;
        }
        // Index of the last attempt that neither succeeded nor was cancelled
        int lastFailed = 0;
        for (int i = 0; i < MAX_RETRIES; i++) {
            retryCount++;
            // Same round logic as retryImmediately, but each attempt is tryDownload and a round of
            // four failures goes to the retry listener.
            if (retryListener.tryDownload() || isCancelled()) {
                retryCount = 0;
                break;
            }
            lastFailed = i;
        }
        if (lastFailed == 3) {
            retryListener.onError(mErrorCode);
        }
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public boolean isRetryCountZero() {
        return retryCount == 0;
    }

    public void setActionListener(RetryActionListener listener) {
        actionListener = listener;
    }

    public void setRetryListener(RetryErrorListener listener) {
        retryListener = listener;
    }

    interface RetryErrorListener {
        boolean tryDownload();
        void onError(int errorCode);
    }

    interface RetryActionListener {
        boolean onRetryAction(int action);
        void onError(int errorCode);
    }
}
