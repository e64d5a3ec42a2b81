package com.soldetra.soldetra.sharefiles.comm;

/**
 * What a LAN discovery datagram carries (see Message2): an AckInfo, a UDiskInfo or a DeviceInfo.
 */
public abstract class MessagePayload {
    /**
     * Protocol version of the sender ("Version" in the datagram).
     */
    public int version;
}
