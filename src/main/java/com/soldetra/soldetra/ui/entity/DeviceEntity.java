/*
 * Holds one remembered device as a flat record of strings and primitives, so it can be stored as a
 * row and rebuilt later. The DeviceInfo constructor fills it through copyFrom, and toDeviceInfo
 * goes the other way: it creates a DeviceInfo with a TransferId built from the stored id string,
 * then copies the connection flag, mode, extra and session time onto it. The remaining members
 * only get and set single fields, and no field is checked or validated.
 */
package com.soldetra.soldetra.ui.entity;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.TransferId;

public class DeviceEntity {

    /**
     * Stays null until a row id is assigned through the full constructor or setRowId; neither
     * converter reads or writes it.
     */
    private Long rowId;

    // DeviceInfo.userName
    private String userName;

    // DeviceInfo.userId
    private long timestamp;

    // DeviceInfo.deviceName
    private String deviceName;

    // DeviceInfo.deviceType
    private int deviceType;

    // DeviceInfo.deviceId.toString()
    private String deviceId;

    // DeviceInfo.port
    private String address;

    // DeviceInfo.ip
    private String token;

    // DeviceInfo.extra
    private String extra;

    // DeviceInfo.mode
    private int mode;

    // DeviceInfo.sessionTime
    private long sessionTime;

    /**
     * Set to true by copyFrom, so any entity built from a DeviceInfo starts out connected.
     */
    private boolean connected;

    /**
     * Takes all fields positionally in their declaration order; neighbouring String and long
     * parameters share types, so a swapped argument still compiles.
     */
    public DeviceEntity(Long rowId, String userName, long timestamp, String deviceName,
            int deviceType, String deviceId, String address, String token, String extra, int mode,
            long sessionTime, boolean connected) {
        this.rowId = rowId;
        this.userName = userName;
        this.timestamp = timestamp;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.address = address;
        this.token = token;
        this.extra = extra;
        this.mode = mode;
        this.sessionTime = sessionTime;
        this.connected = connected;
    }

    public DeviceEntity() {
    }

    /**
     * Copies the device with mode 0 and a null extra, and stores the given timestamp as
     * sessionTime rather than in the timestamp field, which instead receives DeviceInfo.userId.
     */
    public DeviceEntity(DeviceInfo other, long timestamp) {
        copyFrom(other, 0, null, timestamp);
    }
    
    /**
     * Overwrites every field except rowId; the confirmCode and password arguments land in mode and
     * extra.
     */
    private void copyFrom(DeviceInfo deviceInfo, int confirmCode, String password, long sessionTime) {
        this.deviceId = deviceInfo.deviceId.toString();
        this.deviceName = deviceInfo.deviceName;
        this.deviceType = deviceInfo.deviceType;
        this.userName = deviceInfo.userName;
        this.timestamp = deviceInfo.userId;
        this.address = deviceInfo.port;
        this.token = deviceInfo.ip;
        this.mode = confirmCode;
        this.extra = password;
        this.sessionTime = sessionTime;
        this.connected = true;
    }
    
    /**
     * deviceId must hold a value TransferId accepts, since it is parsed back through the
     * TransferId constructor; the four fields set after create are not passed to it.
     */
    public DeviceInfo toDeviceInfo() {
        DeviceInfo deviceInfo = DeviceInfo.create(new TransferId(this.deviceId), this.deviceName, this.deviceType,
                this.timestamp, this.userName, this.token, this.address);
        deviceInfo.connected = this.connected;
        deviceInfo.mode = this.mode;
        deviceInfo.extra = this.extra;
        deviceInfo.sessionTime = this.sessionTime;
        return deviceInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
