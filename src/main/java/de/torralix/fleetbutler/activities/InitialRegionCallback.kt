package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.GoogleMap

/**
 * Once the camera has reached the initial region, loads what lies inside it; a cancelled move
 * only dismisses the progress.
 */
class InitialRegionCallback(private val activity: StationBasedMapDashboardActivity) : GoogleMap.CancelableCallback {

    override fun onFinish() {
        activity.refreshAll(false)
    }

    override fun onCancel() {
        activity.dismissGlobalProgress()
    }
}
