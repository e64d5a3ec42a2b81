/*
 * Holds the start time that identifies a transfer's server calls, with -1 doubling as the
 * cancelled flag.
 */
package com.soldetra.soldetra.sharefiles.transfer;

public class CancelToken {
    private long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void cancel() {
        startTime = -1;
    }

    public boolean isCanceled() {
        return startTime == -1;
    }

    public long getStartTime() {
        return startTime;
    }
}
