package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.GoogleMap

/**
 * Wraps a Google Maps cancelable callback to forward cancellations and, upon completion,
 * optionally refresh all map data for the new map region.
 */
class MoveMapToBoundsCallback(
    private val callback: GoogleMap.CancelableCallback?,
    private val loadVehicles: Boolean,
    private val activity: StationBasedMapDashboardActivity,
    private val isInitialLoad: Boolean
) : GoogleMap.CancelableCallback {

    override fun onFinish() {
        // The wrapped callback runs first. A refresh follows only when loadVehicles is set, and
        // never on cancel.
        callback?.onFinish()
        if (loadVehicles) {
            activity.refreshAll(isInitialLoad)
        }
    }

    override fun onCancel() {
        callback?.onCancel()
    }
}
