/*
 * Runs a UDP discovery and messaging service between devices on the local network. The thread's
 * run binds a unicast socket on listenPort and starts a MulticastListener that joins a multicast
 * group. Every datagram received on either socket goes to a four-worker pool, where PacketHandler
 * parses it into a Message2 and dispatches on its numeric type to the DeviceListener or
 * UDiskListener callbacks. Outgoing messages from queryDevice, requestUDisk, confirmUDisk and
 * handler replies all pass through send, which queues a MessageSender that retransmits until an
 * acknowledgement clears its entry in the shared pendingAcks map. Both receive loops run only
 * while active is true, so setActive(true) must come before start(); setActive(false) or recycle
 * closes the sockets to end them.
 */
package com.soldetra.soldetra.sharefiles.comm;

import android.content.Context;

import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DeviceDiscovery extends Thread{
    private boolean started = false;
    private boolean active = false;
    /**
     * Selects host behaviour: a host acknowledges type 3, answers type 1 probes from any user, and
     * forwards type 3 to onUDiskJoin.
     */
    private boolean isHost = false;
    private DatagramSocket socket = null;
    private WifiHelper localInfo;

    private String localDeviceId;
    private String localIp;
    private ExecutorService threadPool = null;
    private MulticastListener multicastListener;
    private MulticastSocket multicastSocket;
    /**
     * Devices checked by ScanTask and marked online by type 2 replies; may be null, which the type
     * 2 branch tolerates.
     */
    List<DeviceInfo> deviceList;
    DeviceManager.DeviceListener callback;
    private ShareCallbacks.UDiskListener listener;
    /**
     * Keys are the target ip, a dash and the message type. MessageSender adds a key before
     * transmitting a message that needs an ack, and a type 0 reply with the same sender ip and
     * AckToType removes it, so a present key means still unacknowledged.
     */
    private final Map<String, Boolean> pendingAcks = new ConcurrentHashMap<>();
    /**
     * Listen and send ports are equal, so a unicast message reaches the peer's own receive socket.
     */
    private final int listenPort;
    private final int sendPort;
    /**
     * Compared with the code carried in the extra field of incoming type 15 and 21 messages; after
     * a match it is replaced by a new random code, so each code is accepted once.
     */
    private int requestCode;

    /**
     * init must run first so the pool and local address exist before any send.
     */
    DeviceDiscovery(DeviceManager.DeviceListener callback) {
        init();
        this.callback = callback;
        this.started = true;
        this.listenPort = 59632;
        this.sendPort = 59632;
    }

    /**
     * Closing the unicast socket makes a blocked receive in run throw, and with socket null both
     * receive loops stop. Clearing the listeners stops further callbacks from handlers still
     * running.
     */
    void recycle() {
        this.callback = null;
        this.listener = null;

        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.multicastSocket != null) {
                this.multicastSocket.close();
                this.multicastSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        // Shared by packet handling and sending; a MessageSender holds a worker for up to about
        // four seconds of sleeps, so four slow sends can delay incoming packet handling.
        this.threadPool = Executors.newFixedThreadPool(4);
        this.refreshLocalInfo();
    }

    /**
     * Called before building outgoing messages so a changed Wi-Fi address is picked up.
     * localDeviceId is the last server port read from PreferenceStore, turned into text.
     */
    private void refreshLocalInfo() {
        this.localInfo = WifiHelper.getInstance(MyApplication.getAppContext());
        this.localIp = this.localInfo.getIpAddressString();
        this.localDeviceId = "" + PreferenceStore.getInstance().getLastServerPort(MyApplication.getAppContext());
    }

    void setActive(boolean active) {
        this.active = active;
        // Deactivating closes both sockets, which unblocks their receive calls; the loops then see
        // active false and exit.
        if (!this.active) {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            if (this.multicastSocket != null) {
                this.multicastSocket.close();
                this.multicastSocket = null;
            }

            this.callback = null;
            this.listener = null;
        }

    }

    @Override
    public void run() {
        DatagramPacket packet;
        try {
            // If binding fails, socket stays null, so this loop never runs and the multicast loop,
            // which also tests socket, exits at once.
            this.socket = new DatagramSocket(this.listenPort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The multicast listener is started only when already active; calling run while inactive
        // starts nothing.
        if (this.active) {
            if (this.multicastListener == null) {
                this.multicastListener = new MulticastListener();
            }

            this.multicastListener.start();
        }

        while (this.active && this.socket != null) {
            // A new buffer each round is required because the packet is handed to another thread;
            // reusing one would let the next receive overwrite data still being parsed. Datagrams
            // longer than 1024 bytes are truncated.
            byte[] data = new byte[1024];
            packet = new DatagramPacket(data, data.length);

            try {
                this.socket.receive(packet);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed receive the socket is closed and nulled, which ends the loop on
                // the next check.
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            }

            // A failed receive leaves the packet without an address, so it is skipped here.
            if (packet.getAddress() != null) {
                String ip = packet.getAddress().getHostAddress();
                this.handlePacket(packet, ip);
            }
        }

        // shutdownNow interrupts workers and drops queued senders and handlers.
        if (this.threadPool != null && !this.threadPool.isShutdown()) {
            this.threadPool.shutdownNow();
        }

        if (this.socket != null) {
            this.socket.close();
        }

    }

    /**
     * The payload follows the type's group in Message2: for example type 1 gets a UDiskInfo with
     * the local ip and device id, while type 2 gets the DeviceInfo built from the app context.
     */
    void queryDevice(int msgType, String targetIp) {
        this.refreshLocalInfo();
        Message2 message = new Message2(msgType, this.localIp, targetIp);
        if (message.isUDiskType()) {
            message.setPayload(new UDiskInfo(this.localIp, this.localDeviceId));
        } else {
            message.setPayload(DeviceInfo.fromContext(MyApplication.getAppContext()));
        }

        this.send(message, targetIp);
    }

    void requestUDisk(String targetIp, int reqCode) {
        this.refreshLocalInfo();
        // Type 15 carries reqCode in extra; the receiver acts on it only when it equals its own
        // requestCode.
        Message2 message = new Message2(15, this.localIp, targetIp);
        UDiskInfo info = new UDiskInfo(this.localIp, this.localDeviceId);
        info.extra = "" + reqCode;
        message.setPayload(info);
        this.send(message, targetIp);
    }

    void confirmUDisk(String targetIp, int reqCode) {
        this.refreshLocalInfo();
        // Type 21 carries reqCode; a matching receiver calls onUDiskAck, rotates its code and
        // replies with type 22.
        Message2 message = new Message2(21, this.localIp, targetIp);
        UDiskInfo info = new UDiskInfo(this.localIp, this.localDeviceId);
        info.extra = "" + reqCode;
        message.setPayload(info);
        this.send(message, targetIp);
    }

    private void send(Message2 message, String targetIp) {
        // Messages are dropped silently when inactive or after the pool has been shut down.
        if (this.threadPool != null && !this.threadPool.isShutdown() && this.active) {
            this.threadPool.execute(new MessageSender(message, targetIp));
        }

    }

    /**
     * Called from both the unicast and multicast receive threads; parsing happens off those
     * threads so they return to receive at once.
     */
    private void handlePacket(DatagramPacket packet, String ip) {
        if (this.threadPool != null && !this.threadPool.isShutdown()) {
            this.threadPool.execute(new PacketHandler(packet, ip));
        }

    }

    private int randomCode() {
        // Bounds are passed as 1000 and 9999 to DeviceUtils.randomInt.
        return DeviceUtils.randomInt(1000, 9999);
    }

    private class PacketHandler implements Runnable {
        private DatagramPacket packet = null;

        /**
         * Scratch fields reused by the switch and sendAck; each packet gets its own handler, so
         * they are not shared between packets.
         */
        private AckInfo ackInfo;
        private DeviceInfo deviceInfo;
        private UDiskInfo udiskInfo;
        private Message2 replyMessage;

        private String fromIp;

        PacketHandler(DatagramPacket packet, String ip) {
            this.packet = packet;
            this.fromIp = ip;
        }

        @Override
        public void run() {
            try {
                // Drops packets sent by this device, such as its own broadcasts or multicasts
                // coming back.
                if (fromIp.contentEquals(localIp)) {
                    return;
                }

                // Only getLength bytes are decoded; the rest of the 1024-byte buffer is unused.
                String jsonStr = new String(this.packet.getData(), 0, this.packet.getLength(), "utf-8");
                Message2 message = Message2.parse(jsonStr, this.fromIp);
                if (message == null) {
                    return;
                }

                // The ack goes out before dispatch, and also for types the switch ignores, for
                // example type 8.
                if (message.needsReply(isHost)) {
                    sendAck(message);
                }

                switch (message.getType()) {
                    case 0:
                        // 回复
                        ackInfo = (AckInfo) message.getPayload();
                        // Rebuilds the key MessageSender stored; an ack for type 15 from a peer
                        // removes that peer's ip followed by "-15", letting its retry loop stop.
                        String key = this.fromIp + "-" + ackInfo.ackToType;
                        if (pendingAcks.containsKey(key)) {
                            pendingAcks.remove(key);
                        }
                        break;
                    case 1:
                        Context context = MyApplication.getAppContext();
                        UDiskInfo info = (UDiskInfo) message.getPayload();
                        // A non-host answers a probe only when the probe's user id equals the
                        // signed-in user's id.
                        if (!isHost) {
                            // 只有接收自身的信息才回复
                            if (context == null || info.userId != UserManager.getInstanceWithContext(context).getId()) {
                                break;
                            }
                        }

                        deviceInfo = DeviceInfo.fromContext(MyApplication.getAppContext());
                        replyMessage = new Message2(2, localIp, this.fromIp);
                        replyMessage.setPayload(deviceInfo);
                        send(replyMessage, this.fromIp);
                        break;
                    case 2:
                        DeviceInfo deviceInfo2 = (DeviceInfo) message.getPayload();
                        context = MyApplication.getAppContext();
                        // Only same-user replies mark list entries online, but onDeviceFound is
                        // called for every reply.
                        if (context != null && deviceInfo2.userId == UserManager.getInstanceWithContext(context).getId() && deviceList != null) {
                            for (DeviceInfo device : deviceList) {
                                if (device.equals(deviceInfo2)) {
                                    device.online = true;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onDeviceFound(deviceInfo2);
                        }
                        break;
                    case 3:
                        if (isHost && listener != null) {
                            listener.onUDiskJoin((UDiskInfo) message.getPayload());
                        }
                        break;
                    case 4:
                        if (callback != null) {
                            callback.onDeviceChanged((DeviceInfo) message.getPayload());
                        }
                        break;
                    case 5:
                        if (callback != null) {
                            callback.onDeviceRemoved((DeviceInfo) message.getPayload());
                        }

                        break;
                    case 6:
                        if (callback != null) {
                            callback.onDeviceStatusChanged((DeviceInfo) message.getPayload());
                        }

                        break;
                    case 7:
                        if (listener != null) {
                            listener.onUDiskUpdate((UDiskInfo) message.getPayload());
                        }

                        // Type 7 is answered with type 8 carrying this device's info.
                        deviceInfo = DeviceInfo.fromContext(MyApplication.getAppContext());
                        replyMessage = new Message2(8, localIp, this.fromIp);
                        replyMessage.setPayload(deviceInfo);
                        send(replyMessage, this.fromIp);
                        break;
                    case 9:
                        if (callback != null) {
                            callback.onDeviceProgress((DeviceInfo) message.getPayload());
                        }

                        // Type 9 is answered with type 10 carrying a UDiskInfo for this device.
                        udiskInfo = new UDiskInfo(localIp, localDeviceId);
                        replyMessage = new Message2(10, localIp, this.fromIp);
                        replyMessage.setPayload(udiskInfo);
                        send(replyMessage, this.fromIp);
                        break;
                    case 11:
                        if (listener != null) {
                            listener.onUDiskRequest((UDiskInfo) message.getPayload());
                        }

                        break;
                    case 13:
                        if (callback != null) {
                            callback.onDeviceNotified((DeviceInfo) message.getPayload());
                        }

                        break;
                    case 15:
                        if (listener != null) {
                            int reqCode;
                            try {
                                // An unparsable code ends this case without a confirm.
                                reqCode = Integer.parseInt(((UDiskInfo) message.getPayload()).extra);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                            // On a match the confirm is reported, then the code is replaced and
                            // announced so the same code cannot confirm twice.
                            if (reqCode == requestCode) {
                                listener.onUDiskConfirm((UDiskInfo) message.getPayload());
                                requestCode = randomCode();
                                listener.onRequestCodeChanged(requestCode);
                            }
                        }

                        break;
                    case 19:
                        // 只回复同一用户的设备，附带本机MAC地址
                        DeviceInfo macRequestInfo = (DeviceInfo) message.getPayload();
                        context = MyApplication.getAppContext();
                        // A user id of 0 or below is never answered, so devices without a
                        // signed-in user get no MAC.
                        if (context != null && macRequestInfo.userId > 0L
                                && macRequestInfo.userId == UserManager.getInstanceWithContext(context).getId()) {
                            if (callback != null) {
                                callback.onMacRequested(macRequestInfo);
                            }

                            // Refreshed so the reply carries the current ip next to the MAC in
                            // extra.
                            refreshLocalInfo();
                            udiskInfo = new UDiskInfo(localIp, localDeviceId);
                            udiskInfo.extra = WifiHelper.getInstance(context).getMacAddress();
                            replyMessage = new Message2(20, localIp, this.fromIp);
                            replyMessage.setPayload(udiskInfo);
                            send(replyMessage, this.fromIp);
                        }

                        break;
                    case 20:
                        UDiskInfo udiskStatusInfo = (UDiskInfo) message.getPayload();
                        if (listener != null) {
                            listener.onUDiskStatus(udiskStatusInfo);
                        }

                        break;
                    case 21:
                        UDiskInfo udiskConfirmInfo = (UDiskInfo) message.getPayload();

                        int reqCode;
                        try {
                            reqCode = Integer.parseInt(udiskConfirmInfo.extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                        // Same single-use rule as type 15, followed by a type 22 reply with this
                        // device's info.
                        if (reqCode == requestCode) {
                            if (listener != null) {
                                listener.onUDiskAck(udiskConfirmInfo);
                            }

                            requestCode = randomCode();
                            if (listener != null) {
                                listener.onRequestCodeChanged(requestCode);
                            }
                            deviceInfo = DeviceInfo.fromContext(MyApplication.getAppContext());
                            replyMessage = new Message2(22, localIp, this.fromIp);
                            replyMessage.setPayload(deviceInfo);
                            send(replyMessage, this.fromIp);
                        }

                        break;
                    case 22:
                        DeviceInfo deviceConfirmInfo = (DeviceInfo) message.getPayload();
                        if (callback != null) {
                            callback.onDeviceDisconnected(deviceConfirmInfo);
                        }

                        break;
                    case 23:
                        UDiskInfo udiskLeaveInfo = (UDiskInfo) message.getPayload();
                        if (listener != null) {
                            listener.onUDiskLeave(udiskLeaveInfo);
                        }
                        break;
                    case 24:
                        UDiskInfo udiskReadyInfo = (UDiskInfo) message.getPayload();
                        if (listener != null) {
                            listener.onUDiskReady(udiskReadyInfo);
                        }
                        break;
                    case 25:
                        UDiskInfo udiskMacInfo = (UDiskInfo) message.getPayload();
                        if (listener != null) {
                            listener.onUDiskClose(udiskMacInfo);
                        }
                        break;
                    // Unknown types are ignored here, though they may already have been
                    // acknowledged above.
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The ack copies the incoming counter and names the acknowledged type in AckInfo. Type 0
         * needs no ack, so MessageSender sends it at most once, and only if the copied counter is
         * below 2.
         */
        private void sendAck(Message2 message) {
            int originalType = message.getType();
            int counter = message.getCounter();
            ackInfo = new AckInfo(originalType);
            replyMessage = new Message2(0, counter, localIp, this.fromIp);
            replyMessage.setPayload(ackInfo);
            send(replyMessage, this.fromIp);
        }
    }

    private class MessageSender implements Runnable {
        private Message2 message = null;
        private String targetIp = null;
        private final int ackLimit;

        MessageSender(Message2 message, String ip) {
            this.message = message;
            this.targetIp = ip;
            // At most two transmissions per message whose counter starts at 0.
            this.ackLimit = 2;
        }

        @Override
        public void run() {
            // Only targets containing a dot, such as dotted IPv4 text, are sent.
            if (this.message != null && this.targetIp != null && this.targetIp.contains(".")) {
                String key = this.targetIp + "-" + this.message.getType();
                if (this.message.needsAck()) {
                    DeviceDiscovery.this.pendingAcks.put(key, true);
                }

                // 重发直到收到回复或达到次数上限
                while (this.message.getCounter() < this.ackLimit) {
                    this.transmit(this.message, this.targetIp);

                    this.message.incrementCounter();
                    DeviceUtils.sleep(1000L);
                    // Stops early for messages that need no ack, or once the ack has removed the
                    // key.
                    if (!this.message.needsAck() || this.message.needsAck() && !DeviceDiscovery.this.pendingAcks.containsKey(key)) {
                        break;
                    }
                }

                // Waits 2 s more for a late ack. If the key is still present and both attempts are
                // used, types 3, 15, 21 and 23 report onScanFinished.
                DeviceUtils.sleep(2000L);
                if (!this.message.needsAck() || DeviceDiscovery.this.pendingAcks.containsKey(key)) {
                    if (this.message.getCounter() >= this.ackLimit) {
                        switch (this.message.getType()) {
                            case 3:
                            case 15:
                            case 21:
                            case 23:
                                if (DeviceDiscovery.this.callback != null) {
                                    DeviceDiscovery.this.callback.onScanFinished();
                                }
                                break;
                        }
                    }

                }
            }
        }

        /**
         * Resolves the target, serializes to UTF-8 JSON and sends from a new ephemeral socket to
         * sendPort. Any failure only skips this attempt, and the retry loop still counts it.
         */
        private void transmit(Message2 packet, String ip) {
            InetAddress ia = null;

            try {
                ia = InetAddress.getByName(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String jsonStr = Message2.toJson(packet);
            byte[] sendBuf = null;
            if (jsonStr != null) {
                try {
                    sendBuf = jsonStr.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (ia != null && sendBuf != null) {
                DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, ia, sendPort);
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (socket != null) {
                    try {
                        socket.send(sendPacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        socket.close();
                    }
                }

            }
        }
    }

    private class MulticastListener extends Thread {
        private MulticastListener() {
        }

        @Override
        public void run() {
            super.run();

            InetAddress ia;
            boolean isMulticast;
            try {
                // Fixed multicast group; the listener gives up if the address is not multicast or
                // cannot be resolved.
                ia = InetAddress.getByName("224.0.1.1");
                isMulticast = ia.isMulticastAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return;
            }

            if (!isMulticast) {
                return;
            }

            MulticastSocket msocket;
            try {
                // Stored in multicastSocket so setActive and recycle can close it and unblock
                // receive.
                msocket = new MulticastSocket(59633);
                msocket.joinGroup(ia);
                multicastSocket = msocket;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Ends when the service is deactivated or the unicast socket is gone. Receive errors
            // are printed and the loop continues.
            while (active && socket != null) {
                DatagramPacket packet;
                try {
                    byte[] data = new byte[1024];
                    packet = new DatagramPacket(data, data.length);
                    msocket.receive(packet);
                    if (packet.getAddress() == null) {
                        continue;
                    }

                    String ip = packet.getAddress().getHostAddress();
                    handlePacket(packet, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // After the socket has already been closed this throws, which is caught.
                msocket.leaveGroup(ia);
            } catch (IOException e) {
                e.printStackTrace();
            }

            msocket.close();
        }
    }
}
