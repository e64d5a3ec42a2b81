package com.soldetra.soldetra.sharefiles.comm;

/**
 * Payload of a LAN ack (message type 0): the type of the message it answers.
 */
class AckInfo extends MessagePayload {
    int ackToType;

    AckInfo(int ackToType) {
        this.ackToType = ackToType;
    }

    AckInfo(int ackToType, int version) {
        this(ackToType);
        this.version = version;
    }
}
