/*
 * Holds one datagram of the discovery protocol: a numeric type, a transmission counter, sender and
 * target addresses, and a payload whose class depends on the type. toJson and parse map it to and
 * from a flat JSON object, using AckInfo fields for type 0, UDiskInfo fields for the types in
 * isUDiskType and DeviceInfo fields for all others, so both must keep the same keys and grouping.
 * needsAck and needsReply decide which types are retransmitted and acknowledged.
 */
package com.soldetra.soldetra.sharefiles.comm;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class Message2 {
    /**
     * Counts transmissions; it is sent as MsgNum, and acks echo it back.
     */
    private AtomicInteger counter;
    private int type;

    private String fromIp;
    private String toIp;

    private MessagePayload payload;

    Message2(int type, String fromIp, String toIp) {
        this.type = type;
        this.counter = new AtomicInteger(0);

        this.fromIp = fromIp;
        // A broadcast target is sent with an empty ToIp.
        if ("255.255.255.255".equals(toIp)) {
            this.toIp = "";
        } else {
            this.toIp = toIp;
        }


    }

    /**
     * Used for acks, which keep the counter of the message they answer; the broadcast mapping does
     * not apply.
     */
    Message2(int type, int counter, String fromIp, String toIp) {
        this.type = type;
        this.counter = new AtomicInteger(counter);

        this.fromIp = fromIp;
        this.toIp = toIp;
    }

    /**
     * Only for parse; the sender address goes into the payload instead.
     */
    private Message2(int type, int counter) {
        this.type = type;
        this.counter = new AtomicInteger(counter);
        this.fromIp = "";
        this.toIp = "";
    }

    /**
     * Type 0 is itself an ack and type 1 is the probe, so neither waits for one.
     */
    boolean needsAck() {
        return this.type != 0 && this.type != 1;
    }

    /**
     * Differs from needsAck only for type 3, which only a host acknowledges.
     */
    boolean needsReply(boolean isHost) {
        return this.type != 0 && this.type != 1 && (this.type != 3 || isHost);
    }

    int getType() {
        return this.type;
    }

    int getCounter() {
        return this.counter.get();
    }

    int incrementCounter() {
        // Returns the value before the increment.
        return this.counter.getAndIncrement();
    }

    MessagePayload getPayload() {
        return this.payload;
    }

    void setPayload(MessagePayload info) {
        this.payload = info;
    }

    /**
     * Returns null on any error, including a missing payload, and transmit then sends nothing.
     * UDIp and DVIp come from the message's fromIp, not the payload.
     */
    static String toJson(Message2 message) {
        try {
            JSONObject js = new JSONObject();
            js.put("Version", message.getPayload().version);
            js.put("MsgType", message.getType());
            js.put("MsgNum", message.getCounter());
            js.put("FromIp", message.fromIp);
            js.put("ToIp", message.toIp);
            if (message.isAckType()) {
                AckInfo ack = (AckInfo) message.getPayload();
                js.put("AckToType", ack.ackToType);
            } else if (message.isUDiskType()) {
                UDiskInfo ui = (UDiskInfo) message.getPayload();
                js.put("UDUsrId", ui.userId);
                js.put("UDOwnerName", ui.userName);
                js.put("UDDeviceType", ui.deviceType);
                js.put("UDIp", message.fromIp);
                js.put("UDPort", ui.port);
                js.put("UDContent", ui.extra);
            } else {
                DeviceInfo di = (DeviceInfo) message.getPayload();
                js.put("DVUsrId", di.userId);
                js.put("DVOwnerName", di.userName);
                js.put("DVDeviceName", di.deviceName);
                js.put("DVDeviceType", di.deviceType);
                js.put("DVIp", message.fromIp);
                js.put("DVContent", di.extra);
            }

            return js.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isAckType() {
        return this.type == 0;
    }

    boolean isUDiskType() {
        return this.type == 1 || this.type == 3 || this.type == 7 || this.type == 10 || this.type == 11 || this.type == 14 || this.type == 15 || this.type == 17 || this.type == 18 || this.type == 20 || this.type == 21 || this.type == 25 || this.type == 23 || this.type == 24;
    }

    /**
     * The message is created before the payload is read, so a missing payload key yields a message
     * with a null payload. Null comes back only when the JSON, MsgType or MsgNum cannot be read. A
     * missing Version counts as 0.
     */
    static Message2 parse(String jsonStr, String fromIp) {
        Message2 message = null;

        try {
            MessagePayload payload = null;
            JSONObject js = new JSONObject(jsonStr);
            int type = js.getInt("MsgType");
            int counter = js.getInt("MsgNum");
            int version = 0;
            message = new Message2(type, counter);
            if (js.has("Version")) {
                version = js.getInt("Version");
            }

            if (message.isAckType()) {
                // For acks the type variable is reused to hold the acknowledged type.
                type = js.getInt("AckToType");
                payload = new AckInfo(type, version);
            } else if (message.isUDiskType()) {
                long usrId = js.getLong("UDUsrId");
                String ownerName = js.getString("UDOwnerName");
                int deviceType = js.getInt("UDDeviceType");
                String port = js.getString("UDPort");
                payload = new UDiskInfo(usrId, ownerName, deviceType, fromIp, port);
                payload.version = version;
                if (js.has("UDContent")) {
                    ((UDiskInfo) payload).extra = js.getString("UDContent");
                }
            } else {
                long usrId = js.getLong("DVUsrId");
                String ownerName = js.getString("DVOwnerName");
                // The device name is optional, unlike the other DeviceInfo keys.
                String devicename = js.optString("DVDeviceName");
                int deviceType = js.getInt("DVDeviceType");
                // The ip recorded is the datagram's source address, not DVIp.
                payload = DeviceInfo.create(null, devicename, deviceType, usrId, ownerName, fromIp, null);
                payload.version = version;
                if (js.has("DVContent")) {
                    ((DeviceInfo) payload).extra = js.getString("DVContent");
                }
            }

            message.setPayload(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }
}
