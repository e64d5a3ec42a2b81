/*
 * Builds TransferInfo objects for one device and for a batch, and checks which device keys each
 * one contains. Keys come from TransferInfo.buildDeviceId over an id string and a user id. So the
 * same id with another user, or another id with the same user, is a different key.
 */
package com.soldetra.soldetra.sharefiles.entity;

import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.TransferId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * FileTransferService hands a transfer's messages to the bound device only when the transfer
 * contains that device's key (device id and user id).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferInfoTest {

    private static final String MAC = "02:00:00:aa:bb:cc";

    private static DeviceInfo device(String id, long userId) {
        return DeviceInfo.create(new TransferId(id), userId, 2);
    }

    @Test
    public void singleTransferBelongsToItsDeviceAndUserOnly() {
        TransferInfo info = TransferInfo.create(device(MAC, 42L), "fid-1", 100L);
        // A single-device transfer reports that device's key as its device id.
        assertEquals(TransferInfo.buildDeviceId(MAC, 42L), info.getDeviceId());
        assertTrue(info.containsDevice(TransferInfo.buildDeviceId(MAC, 42L)));
        assertFalse(info.containsDevice(TransferInfo.buildDeviceId(MAC, 43L)));
        assertFalse(info.containsDevice(TransferInfo.buildDeviceId("02:00:00:aa:bb:cd", 42L)));
        // A null key is contained in no transfer.
        assertFalse(info.containsDevice(null));
    }

    @Test
    public void batchFollowsDevicesAddedAndRemoved() {
        TransferInfo info = TransferInfo.create(
                new ArrayList<>(Arrays.asList(device("a", 1L), device("b", 1L))), "fid-2", 100L);
        String keyA = TransferInfo.buildDeviceId("a", 1L);
        String keyB = TransferInfo.buildDeviceId("b", 1L);
        String keyC = TransferInfo.buildDeviceId("c", 2L);
        // A batch has no single device id; membership is asked through containsDevice instead.
        assertNull(info.getDeviceId());
        assertTrue(info.containsDevice(keyA));
        assertTrue(info.containsDevice(keyB));

        info.removeDevice(keyA);
        info.addDevice(keyC);
        assertFalse(info.containsDevice(keyA));
        assertTrue(info.containsDevice(keyB));
        assertTrue(info.containsDevice(keyC));
        // Worked count: a and b, minus a, plus c leaves 2 keys.
        assertEquals(2, info.getDeviceIds().size());
    }

}
