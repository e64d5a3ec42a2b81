package com.soldetra.soldetra.core;

/**
 * Keeps the offset between the server's clock and this device's clock, learned from a request's
 * server timestamp, so server-set deadlines (push messages) are judged on the server's clock. All
 * times are milliseconds since the epoch.
 */
public final class TimeSync {

    private static final TimeSync INSTANCE = new TimeSync();

    /** Server time minus local time; 0 until the first sync. */
    private volatile long offset = 0;

    private TimeSync() {
    }

    public static TimeSync getInstance() {
        return INSTANCE;
    }

    /**
     * The server stamped serverTime while handling a request sent at localStart and answered at
     * localEnd; it is taken to match the middle of that round trip. A missing (0) stamp is ignored.
     */
    public void syncTime(long localStart, long localEnd, long serverTime) {
        if (serverTime <= 0 || localEnd < localStart) {
            return;
        }
        offset = serverTime - (localStart + (localEnd - localStart) / 2);
    }

    public boolean isPastDeadline(long deadline) {
        return System.currentTimeMillis() + offset > deadline;
    }
}
