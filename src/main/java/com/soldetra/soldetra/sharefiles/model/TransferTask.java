/*
 * Pairs a CopyTask with the device id and task id it serves and the root path its entries share.
 * toJson lists each copy entry's relative path, size and bytes copied. equals and matches identify
 * a task by the two ids alone.
 */
package com.soldetra.soldetra.sharefiles.model;

import com.soldetra.soldetra.ui.wirelessdisk.CopyTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferTask {
    private String deviceId;
    private String taskId;
    private String rootPath;
    private CopyTask downloader;

    public TransferTask(String deviceId, String taskId, String path, CopyTask task) {
        this.deviceId = deviceId;
        this.taskId = taskId;
        rootPath = path;
        downloader = task;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for(CopyTask.FileEntry e : downloader.getEntries()) {
            try {
                JSONObject json = new JSONObject();
                // Cuts at one character before the root's end, so the separator stays. With root
                // "/sdcard/share/", the entry "/sdcard/share/a/b.txt" gives "/a/b.txt". An entry
                // that throws is skipped.
                json.put("path", e.getPath().substring(rootPath.length() - 1));
                json.put("size", e.getSize());
                json.put("progress", e.getCopied());
                array.put(json);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return array;
    }

    public void cancel() {
        downloader.cancel();
    }

    public boolean matches(String deviceId, String taskId) {
        return deviceId.equals(this.deviceId) && taskId.equals(this.taskId);
    }

    /**
     * rootPath and the CopyTask play no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  TransferTask) {
            TransferTask task = (TransferTask) o;
            return this.deviceId.equals(task.deviceId) && this.taskId.equals(task.taskId);
        }
        return false;
    }
}
