/*
 * Checks DeviceInfo's identity and type rules on devices built by the helper from a TransferId, a
 * user id and a type number. A device matches only when both its id string and its user id agree.
 * Types 0 and 1 count as computers, and types 2 to 4 count as peers.
 */
package com.soldetra.soldetra.sharefiles.comm;

import com.soldetra.soldetra.sharefiles.model.TransferId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static DeviceInfo device(String id, long userId, int type) {
        return DeviceInfo.create(new TransferId(id), userId, type);
    }

    @Test
    public void deviceMatchesOnlyItsIdAndUser() {
        DeviceInfo phone = device("02:00:00:aa:bb:cc", 42L, 2);
        assertTrue(phone.matches("02:00:00:aa:bb:cc", 42L));
        assertFalse(phone.matches("02:00:00:aa:bb:cc", 43L));
        assertFalse(phone.matches("02:00:00:aa:bb:cd", 42L));
        // A null id matches nothing and does not throw.
        assertFalse(phone.matches(null, 42L));

        // Type plays no part in isSameDevice: the same id and user with type 3 is still the same
        // device.
        assertTrue(phone.isSameDevice(device("02:00:00:aa:bb:cc", 42L, 3)));
        assertFalse(phone.isSameDevice(device("02:00:00:aa:bb:cc", 7L, 2)));
        assertFalse(phone.isSameDevice(null));
    }

    @Test
    public void desktopClientsAreComputersAndTheRestArePeers() {
        // Types 0 and 1 are computers and never peers.
        for (int type = 0; type <= 1; type++) {
            assertTrue(DeviceInfo.isComputer(device("pc", 1L, type)));
            assertFalse(DeviceInfo.isPeerDevice(device("pc", 1L, type)));
        }
        for (int type = 2; type <= 4; type++) {
            assertFalse(DeviceInfo.isComputer(device("phone", 1L, type)));
            assertTrue(DeviceInfo.isPeerDevice(device("phone", 1L, type)));
        }
    }
}
