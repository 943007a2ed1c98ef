// Stand-in for the Convadis connection module, an outside device module that is not served here.
package de.moqo.devices.external.convadis;

import android.content.Context;
import android.util.Log;

public final class Connection {
    /** Where the module keeps what it knows of the Convadis bookings made on this device. */
    private static final String PREFERENCES_NAME = "CONVADIS_CONNECTION";
    private static final String KEY_BOOKING_COUNT = "KEY_BOOKING_COUNT";

    /**
     * Sends the module's internal logs; it has none to send before a Convadis booking was made on
     * this device, and throws then.
     */
    public static void pushInternalLogs(Context context) {
        int bookings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(KEY_BOOKING_COUNT, 0);
        if (bookings == 0) {
            throw new IllegalStateException("No Convadis booking on this device");
        }
        Log.i("Convadis", "Internal logs of " + bookings + " bookings pushed");
    }
}
