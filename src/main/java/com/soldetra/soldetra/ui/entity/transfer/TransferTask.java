/*
 * Flattens a FileTransferItem into one storable transfer record of plain strings, numbers and
 * flags. Two factories do the copy: ofItem stamps the current time and forces finished to true,
 * while ofItemAt takes the start time and both flags from the caller and leaves some fields unset.
 * The full constructor restores every column, and the rest are single-field accessors. Neither
 * factory touches rowId, pinned, priority, retries, checksum, errorCode or the progress value, so
 * those keep their Java defaults until set.
 */
package com.soldetra.soldetra.ui.entity.transfer;

public class TransferTask {

    /**
     * Null on tasks built by the factories or the empty constructor.
     */
    private Long rowId;

    private String deviceId;

    /**
     * Copied from item.getTimestamp() and separate from startTime, which records when ofItem built
     * the task or the value a caller passed to ofItemAt.
     */
    private long timestamp;

    // FileTransferItem.getFileId()
    private String remotePath;

    // FileTransferItem.getTargetDevice()
    private String fileId;

    private long startTime;

    private String title;

    private int category;

    private int status;

    private int mediaType;

    private long size;

    private int process;

    private boolean hidden;

    private String localName;

    private String thumbnail;

    private boolean cancelled;

    private String localUrl;

    private String checksum;

    private int imageWidth;

    private int imageHeight;

    private boolean pinned;

    private int priority;

    private int retries;

    /**
     * Set from item.isShared() by ofItem; ofItemAt never writes it.
     */
    private boolean deleted;

    /**
     * Forced true by ofItem; ofItemAt copies the caller's value.
     */
    private boolean finished;

    private int errorCode;

    /**
     * Parameters run in a different order from the field declarations: checksum and errorCode come
     * after retries, followed by deleted, cancelled and finished, so positional callers must
     * follow this signature, not the field list.
     */
    public TransferTask(Long rowId, String deviceId, long timestamp, String remotePath,
            String fileId, long startTime, String title, int category, int status, int mediaType,
            long size, int process, boolean hidden, String localName, String thumbnail,
            String localUrl, int imageWidth, int imageHeight, boolean pinned, int priority,
            int retries, String checksum, int errorCode, boolean deleted, boolean cancelled,
            boolean finished) {
        this.rowId = rowId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.remotePath = remotePath;
        this.fileId = fileId;
        this.startTime = startTime;
        this.title = title;
        this.category = category;
        this.status = status;
        this.mediaType = mediaType;
        this.size = size;
        this.process = process;
        this.hidden = hidden;
        this.localName = localName;
        this.thumbnail = thumbnail;
        this.localUrl = localUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.pinned = pinned;
        this.priority = priority;
        this.retries = retries;
        this.checksum = checksum;
        this.errorCode = errorCode;
        this.deleted = deleted;
        this.cancelled = cancelled;
        this.finished = finished;
    }

    /**
     * Copies the item and marks it finished whatever its state; the paused argument becomes
     * cancelled, while item.isPaused() becomes hidden. For ofItem(item, true) the result has
     * cancelled and finished both true and startTime set to now.
     */
    public static TransferTask ofItem(FileTransferItem item, boolean paused) {
        TransferTask task = new TransferTask();
        task.setDeviceId(item.getDeviceId());
        task.setTimestamp(item.getTimestamp());
        // Both toString calls need getFileId() and getTargetDevice() to be non-null, or a
        // NullPointerException is thrown before the task is returned.
        task.setRemotePath(item.getFileId().toString());
        task.setFileId(item.getTargetDevice().toString());
        task.setStartTime(System.currentTimeMillis());

        task.setTitle(item.getTitle());
        // getFrom is stored as category and getState as status, unchanged.
        task.setCategory(item.getFrom());

        task.setStatus(item.getState());

        task.setMediaType(item.getFileType());

        task.setSize(item.getSize());

        task.setHidden(item.isPaused());

        // The title fills both title and localName.
        task.setLocalName(item.getTitle());
        task.setThumbnail(item.getThumbnailPath());

        task.setCancelled(paused);

        task.setFinished(true);

        task.setLocalUrl(item.getSavePath());

        task.setImageWidth(item.getImageWidth());
        task.setImageHeight(item.getImageHeight());

        // Only ofItem copies isShared, into deleted; ofItemAt leaves deleted false.
        task.setDeleted(item.isShared());
        return task;
    }

    /**
     * Differs from ofItem by taking startTime, cancelled and finished from the caller and by not
     * setting localName, thumbnail or deleted, which stay null or false. Passing a stored start
     * time keeps that value instead of stamping now.
     */
    public static TransferTask ofItemAt(FileTransferItem item, long startTime, boolean cancelled,
            boolean finished) {
        TransferTask task = new TransferTask();
        task.setDeviceId(item.getDeviceId());
        task.setTimestamp(item.getTimestamp());
        task.setRemotePath(item.getFileId().toString());
        task.setFileId(item.getTargetDevice().toString());
        task.setStartTime(startTime);

        task.setTitle(item.getTitle());
        task.setCategory(item.getFrom());

        task.setStatus(item.getState());

        task.setMediaType(item.getFileType());

        task.setSize(item.getSize());

        // As in ofItem, the item's paused flag goes to hidden, separate from the cancelled
        // argument.
        task.setHidden(item.isPaused());
        task.setCancelled(cancelled);
        task.setFinished(finished);
        task.setLocalUrl(item.getSavePath());
        task.setImageWidth(item.getImageWidth());
        task.setImageHeight(item.getImageHeight());
        return task;
    }

    public TransferTask() {}

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Reads the int process field widened to long; the factories never set it, so it stays 0
     * unless the constructor or setProgress supplies it.
     */
    @Deprecated
    public long getProgress() {
        return this.process;
    }

    /**
     * Takes an int, matching the stored field, while getProgress returns long.
     */
    @Deprecated
    public void setProgress(int progress) {
        this.process = progress;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getLocalName() {
        return this.localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Long getRowId() {
        return this.rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetries() {
        return this.retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
