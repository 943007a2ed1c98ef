/*
 * Static helpers for a BluetoothGatt connection. One turns an integer status code into a readable
 * label. The other calls a method named refresh on the GATT object through reflection and reports
 * whether that call returned true.
 */
package com.callebex.sdk.a.a;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

abstract class GattHelper {

    /**
     * Codes outside the six mapped cases get a generic label, so 5 gives "Status: 5".
     */
    static String describeStatus(final int status) {
        switch (status) {
            case 129:
                return "GATT_INTERNAL_ERROR";
            case 8:
                return "GATT_CONN_TIMEOUT";
            case 19:
                return "GATT_CONN_TERMINATE_PEER_USER";
            case 22:
                return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 62:
                return "GATT_CONN_FAIL_ESTABLISH";
            case 133:
                return "GATT_ERROR";
            default:
                return "Status: " + status;
        }
    }

    static boolean refreshGatt(final BluetoothGatt gatt) {
        boolean methodSuccess = false;
        try {
            // getMethod finds only public methods. If there is no refresh method, it throws
            // NoSuchMethodException, which is caught below, and the method returns false.
            final Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                methodSuccess = (boolean) method.invoke(gatt);
            }
        } catch (Exception e) {
            // Any failure is logged and reported as false, never rethrown. This includes a null
            // gatt, an exception thrown inside refresh, and a result that is not a Boolean.
            Log.e("Gatt", "An exception occurred while refreshing device: " + e.toString());
        }
        return methodSuccess;
    }
}
