/*
 * Runs a repeating 62-second watchdog for a transfer between two devices, using an Android Handler
 * bound to the constructing thread's Looper. Timeout messages carry a tag built from both devices'
 * ip and port. The handler acts only on a timeout whose tag equals the tag fixed at construction:
 * it calls the listener, then re-arms itself if no other timeout is queued. complete posts an
 * immediate done message and restarts the countdown; release clears the tag and devices and drops
 * queued timeouts.
 */
package com.soldetra.soldetra.ui.wirelessdisk.transfer.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;

/**
 * 发送消息处理类
 */
public class DeviceTransferTimeout {

    /**
     * Called both when a matching timer expires and when a done message arrives, always on the
     * handler's thread.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    private DeviceInfo deviceA, deviceB;
    private String tag;
    /**
     * Delay of every timeout message, including the ones re-armed by the handler.
     */
    private final long timeoutMillis = 62 * 1000;
    private final int whatTimeout = 0x208;
    private final int whatDone = 0x209;
    private final String tagKey = "tag_key";

    private TimeoutListener listener;

    public DeviceTransferTimeout(DeviceInfo deviceInfoA, DeviceInfo deviceInfoB, TimeoutListener listener){
        deviceA = deviceInfoA;
        deviceB = deviceInfoB;
        // Fixed for the object's life until release; only timeouts whose tag equals it reach the
        // listener.
        tag = buildTag(deviceInfoA, deviceInfoB);
        this.listener = listener;
    }

    public void release(){
        tag = null;
        deviceA = null;
        deviceB = null;
        removeTimeouts();
    }

    @NonNull
    private String buildTag(DeviceInfo deviceInfoA, DeviceInfo deviceInfoB){
        return deviceInfoA.ip + deviceInfoA.port
                + deviceInfoB.ip + deviceInfoB.port;
    }

    /**
     * Earlier timeouts are not removed here, so two calls queue two messages.
     */
    public void scheduleTimeout(DeviceInfo deviceInfoA, DeviceInfo deviceInfoB){
        Message message = new Message();
        message.what = whatTimeout;
        Bundle data = new Bundle();
        data.putString(tagKey, buildTag(deviceInfoA, deviceInfoB));
        message.setData(data);
        mHandler.sendMessageDelayed(message, timeoutMillis);
    }

    public void sendDone(DeviceInfo deviceInfoA, DeviceInfo deviceInfoB){
        Message message = new Message();
        message.what = whatDone;
        Bundle data = new Bundle();
        data.putString(tagKey, buildTag(deviceInfoA, deviceInfoB));
        message.setData(data);
        mHandler.sendMessage(message);
    }

    /**
     * Created during field initialization on the constructing thread, so that thread needs a
     * Looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;

            switch (msg.what) {
            case whatTimeout:
                Bundle data = msg.getData();
                String dataTag = data.getString(tagKey);
                if (TextUtils.equals(dataTag, tag)) {
                    if (listener != null) {
                        listener.onTimeout();

                        // The message being handled has already left the queue, so this re-arms
                        // unless another timeout was scheduled meanwhile, keeping the watchdog
                        // firing every 62 s.
                        if (!hasPendingTimeout()) {
                            Message pt = new Message();
                            pt.what = whatTimeout;
                            // Reusing the bundle carries the same tag into the next round.
                            pt.setData(data);
                            mHandler.sendMessageDelayed(pt, timeoutMillis);
                        }
                    }
                }
                // Timeouts with a non-matching tag are still consumed, just ignored.
                handled = true;
                break;

            case whatDone:
                if (listener != null) {
                    listener.onTimeout();
                }
                handled = true;
                break;
            }

            return handled;
        }

    });

    public boolean hasPendingTimeout() {
        return mHandler.hasMessages(whatTimeout);
    }

    /**
     * Drops every queued timeout regardless of its tag.
     */
    public void cancelTimeout() {
        mHandler.removeMessages(whatTimeout);
    }

    /**
     * The done message is delivered asynchronously, after this method has already restarted the
     * timer.
     */
    public void complete(DeviceInfo deviceInfoA, DeviceInfo deviceInfoB){
        if (listener != null) {
            sendDone(deviceInfoA, deviceInfoB);
        }

        removeTimeouts();
        scheduleTimeout(deviceInfoA, deviceInfoB);
    }

    private void removeTimeouts() {
        if (TextUtils.equals(tag, tag)) {
            this.mHandler.removeMessages(whatTimeout);
        }
    }
}
