package com.soldetra.soldetra.sharefiles.entity;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;

/**
 * A device whose batch transfer of an item failed, queued by the service for a later
 * multi-device transfer of that item (handler message 106).
 */
public class TransferRequest {
    private final DeviceInfo device;
    private final FileTransferItem item;

    public TransferRequest(DeviceInfo device, FileTransferItem item) {
        this.device = device;
        this.item = item;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public FileTransferItem getItem() {
        return item;
    }
}
