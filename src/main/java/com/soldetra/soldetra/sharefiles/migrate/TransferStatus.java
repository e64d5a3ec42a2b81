package com.soldetra.soldetra.sharefiles.migrate;

/**
 * One state of a photo migration, shown by the migrate panel. Instances come from a small pool:
 * create takes one, and recycle gives it back once the status has been read, after which the
 * caller must not use it.
 */
public class TransferStatus {
    private static final int MAX_POOL_SIZE = 10;
    private static final Object POOL_LOCK = new Object();
    private static TransferStatus pool;
    private static int poolSize;
    private TransferStatus next;
    private boolean inPool;

    /**
     * Panel state: 0 ask, 1 continue, 2/3 uploading, 4 replace, 5 timeout, 6/7/12 done, 8/9 error,
     * 10 nothing left to migrate; -1 for no state (createDefault).
     */
    public int type;
    /**
     * The sending device, as the callers name it (its device id).
     */
    public String deviceName;
    public long totalSize;
    public long currentCount;
    public long totalCount;
    public long migratedCount;
    public long skippedCount;
    public long failedCount;

    private TransferStatus() {
    }

    private static TransferStatus obtain() {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                TransferStatus status = pool;
                pool = status.next;
                status.next = null;
                status.inPool = false;
                poolSize--;
                return status;
            }
        }
        return new TransferStatus();
    }

    /**
     * An offer from a sender: count files of totalSize bytes in all.
     */
    public static TransferStatus create(int type, String deviceId, long count, long totalSize) {
        TransferStatus status = obtain();
        status.type = type;
        status.deviceName = deviceId;
        status.totalCount = count;
        status.totalSize = totalSize;
        return status;
    }

    /**
     * A running session's counters, in TransferSessionManager's order. Received bytes are not
     * shown by the panel, so they are not kept; limit is the session's size in bytes; accepted
     * counts migrated files (failed ones included), fileCount the skipped ones.
     */
    public static TransferStatus create(int type, long receivedBytes, String deviceId, long total, long successCount,
                                        long errorCount, long acceptedCount, long limit, long fileCount) {
        TransferStatus status = create(type, deviceId, total, limit);
        status.currentCount = successCount;
        status.failedCount = errorCount;
        status.migratedCount = acceptedCount;
        status.skippedCount = fileCount;
        return status;
    }

    public static TransferStatus createDefault() {
        TransferStatus status = obtain();
        status.type = -1;
        return status;
    }

    /**
     * A status already given back is ignored.
     */
    public static void recycle(TransferStatus status) {
        if (status == null) {
            return;
        }
        synchronized (POOL_LOCK) {
            if (status.inPool) {
                return;
            }
            status.type = 0;
            status.deviceName = null;
            status.totalSize = 0;
            status.currentCount = 0;
            status.totalCount = 0;
            status.migratedCount = 0;
            status.skippedCount = 0;
            status.failedCount = 0;
            if (poolSize < MAX_POOL_SIZE) {
                status.inPool = true;
                status.next = pool;
                pool = status;
                poolSize++;
            }
        }
    }
}
