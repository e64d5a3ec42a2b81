/*
 * Debounces input with two independent process-wide timestamps guarded by the class lock. Each
 * check returns true while still inside its window, and it records the time only when it accepts a
 * call.
 */
package com.soldetra.soldetra.utils;

public class TapThrottle {
    private static long lastTapTime = 0L;
    private static long lastActionTime = 0L;

    private static final long RAPID_TAP_THRESHOLD_MILLIS = 140L;

    private static final long RECENT_ACTION_THRESHOLD_MILLIS = 1000L;

    public static synchronized boolean isRapidTap() {
        long now = System.currentTimeMillis();
        // A rejected tap does not move lastTapTime, so the 140 ms window counts from the last
        // accepted tap.
        if (Math.abs(now - lastTapTime) < RAPID_TAP_THRESHOLD_MILLIS) {
            return true;
        }
        lastTapTime = now;
        return false;
    }

    public static synchronized boolean isRecentAction() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastActionTime) < RECENT_ACTION_THRESHOLD_MILLIS) {
            return true;
        }
        lastActionTime = now;
        return false;
    }
}
