/*
 * Pairs a TransferBase with the device id and timestamp it belongs to; all three are set once in
 * the constructor and only read afterwards.
 */
package com.soldetra.soldetra.ui.entity.transfer;

public class DeviceTransfer {
	private TransferBase transfer;
	private long timestamp;
	private String deviceId;

	public DeviceTransfer(TransferBase transfer, String id, long timestamp) {
		this.transfer = transfer;
		this.timestamp = timestamp;
		deviceId = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 返回封装的数据
	 */
	public TransferBase getTransfer() {
		return transfer;
	}

	public String getDeviceId() {
        return deviceId;
    }

}
