/*
 * Keeps one shared, lazily created in-memory cache of three things: display names by user number,
 * tags by device, and a list of DeviceInfo loaded from DbManager.getColloquies. refreshDevices
 * rebuilds that list from the database. updateDevice then edits its entries in place, so a list
 * already returned by getDevices sees the change. Tags are keyed by ip plus deviceId, so a tag set
 * under one ip is not found once the device's ip differs.
 */
package com.soldetra.soldetra.server.cache;

import android.text.TextUtils;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceCache {

    /**
     * Filled only by putName, which rejects null or empty keys and values.
     */
    private HashMap<String, String> names = new HashMap<String, String>();
    /**
     * Keys come from deviceKey.
     */
    private HashMap<String, String> tags = new HashMap<String, String>();
    /**
     * getDevices returns this same list object, and refreshDevices clears and refills it.
     */
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    private DeviceCache() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first call, and class initialisation makes that
     * creation thread-safe.
     */
    public static DeviceCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized boolean putName(String userNo, String name) {
        if (!TextUtils.isEmpty(userNo) && !TextUtils.isEmpty(name)) {
            names.put(userNo, name);
            return true;
        }
        return false;
    }

    /**
     * True also when nothing is stored for userNo, because name.equals(null) is false; false when
     * either argument is null.
     */
    public boolean isNameChanged(String userNo, String name) {
        if (userNo != null && name != null) {
            String n = names.get(userNo);
            return !name.equals(n);
        }
        return false;
    }

    /**
     * 移除设备的标记
     */
    public void removeTag(DeviceInfo device) {
        if (device != null) {
            String key = deviceKey(device);
            tags.remove(key);
        }
    }

    /**
     * A null tag is ignored rather than stored; use removeTag to clear one.
     */
    public void setTag(DeviceInfo deviceInfo, String tag) {
        if (deviceInfo != null && tag != null) {
            String key = deviceKey(deviceInfo);
            tags.put(key, tag);
        }
    }

    public String getTag(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            String key = deviceKey(deviceInfo);
            return tags.get(key);
        }
        return null;
    }

    /**
     * An ip of A and deviceId B gives the key "A-B".
     */
    private String deviceKey(DeviceInfo deviceInfo) {
        return deviceInfo.ip + "-" + deviceInfo.deviceId;
    }

    private static class SingletonHolder {
        private static final DeviceCache INSTANCE = new DeviceCache();
    }

    /**
     * Appends one DeviceInfo per entity, in the order getColloquies returns them.
     */
    public void refreshDevices() {
        if (!devices.isEmpty()) {
            devices.clear();
        }
        DbManager dbManager = DbManager.getInstance();
        List<DeviceEntity> deviceEntities = dbManager.getColloquies();
        for (DeviceEntity item : deviceEntities) {
            DeviceInfo deviceInfo = item.toDeviceInfo();
            devices.add(deviceInfo);
        }
    }

    /**
     * Only the first entry matching isSameDevice is changed; if none matches, nothing happens.
     */
    public void updateDevice(DeviceInfo deviceInfo, String ip, String port, int networkState) {
        for (DeviceInfo item : devices) {
            if (item.isSameDevice(deviceInfo)) {
                item.ip = ip;
                item.port = port;
                item.networkState = networkState;
                break;
            }
        }
    }

    public List<DeviceInfo> getDevices() {
        if (devices == null) {
            refreshDevices();
        }
        return devices;
    }

}
