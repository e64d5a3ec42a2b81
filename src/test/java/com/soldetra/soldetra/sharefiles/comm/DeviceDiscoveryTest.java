package com.soldetra.soldetra.sharefiles.comm;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * LAN discovery over UDP on loopback. Only one discovery can listen on its fixed port on a
 * machine, so the instance here is both sides: what it sends to 127.0.0.1 is heard by itself as
 * by another phone, and the answer comes back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    @After
    public void tearDown() {
        DeviceManager.recycle();
    }

    @Test
    public void confirmationSentToADeviceIsHeardAndAnswered() throws Exception {
        BlockingQueue<DeviceInfo> answers = new LinkedBlockingQueue<>();
        DeviceManager.recycle();
        // DeviceListWatcher registers itself the same way.
        DeviceManager manager = DeviceManager.getInstance(new Listener() {
            @Override
            public void onDeviceDisconnected(DeviceInfo device) {
                answers.add(device);
            }
        });

        // A device with a request pending is confirmed (DeviceListWatcher.connectDevice).
        DeviceInfo phone = DeviceInfo.create(null, "Other phone", DeviceInfo.TYPE_PHONE, 0L, "peer", "127.0.0.1", null);
        phone.pending = true;
        manager.dispatchTransfer(phone, 0);

        DeviceInfo answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer heard on UDP", answer);
        DeviceInfo self = DeviceInfo.fromContext(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", answer.ip);
        assertEquals(Build.MODEL, answer.deviceName);
        assertEquals(self.userId, answer.userId);
    }

    private static class Listener implements DeviceManager.DeviceListener {
        @Override
        public void onDeviceFound(DeviceInfo device) {
        }

        @Override
        public void onDeviceRemoved(DeviceInfo device) {
        }

        @Override
        public void onDevicesUpdated(List<DeviceInfo> devices) {
        }

        @Override
        public void onDeviceReady(DeviceInfo device) {
        }

        @Override
        public void onDeviceError(DeviceInfo device) {
        }

        @Override
        public void onDeviceDisconnected(DeviceInfo device) {
        }

        @Override
        public void onDeviceProgress(DeviceInfo device) {
        }

        @Override
        public void onDeviceChanged(DeviceInfo device) {
        }

        @Override
        public void onDeviceStatusChanged(DeviceInfo device) {
        }

        @Override
        public void onDeviceNotified(DeviceInfo device) {
        }

        @Override
        public void onMacRequested(DeviceInfo device) {
        }

        @Override
        public void onScanFinished() {
        }
    }
}
