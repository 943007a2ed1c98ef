/*
 * Checks GattHelper's two helpers under Robolectric. describeStatus turns the codes 133 and 8 into
 * their constant names and falls back to "Status: n" for a code it does not name, such as 5.
 * refreshGatt reports false for a shadow gatt.
 */
package com.callebex.sdk.a.a

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothGatt

@RunWith(RobolectricTestRunner::class)
class GattHelperTest {
    @Test
    fun statusNamesAndRefreshFailures() {
        assertEquals("GATT_ERROR", GattHelper.describeStatus(133))
        assertEquals("GATT_CONN_TIMEOUT", GattHelper.describeStatus(8))
        assertEquals("Status: 5", GattHelper.describeStatus(5))

        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // ShadowBluetoothGatt.newInstance builds a gatt object for the device with no real
        // connection, so the test needs no radio.
        val gatt: BluetoothGatt = ShadowBluetoothGatt.newInstance(device)
        // The host's gatt has no service behind it, so its refresh cannot succeed.
        assertFalse(GattHelper.refreshGatt(gatt))
    }
}
