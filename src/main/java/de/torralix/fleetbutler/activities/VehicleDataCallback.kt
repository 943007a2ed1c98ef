/*
 * Handles the map vehicles request for the station dashboard. On success it first clears the
 * parking sheet, the parking region and all existing vehicle markers. It then keeps only usable
 * vehicles, stores them on the activity, draws one marker per vehicle by availability and fills
 * the bottom list, and on the first load it also fits the map to their locations. A failure shows
 * the search-again control, and the global progress is dismissed whenever the request finishes.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import org.json.JSONObject

/**
 * Receives vehicle data, populates the vehicle list store, updates map markers,
 * and refreshes the bottom sheet list.
 */
class VehicleDataCallback(
    private val activity: StationBasedMapDashboardActivity,
    private val isInitialLoad: Boolean
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(activity) {

    override fun success(mapVehiclesResponse: GraphitiGenericArrayResponse<GraphitiVehicle>) {
        super.success(mapVehiclesResponse)

        activity.mSelectedParkingBottomSheetBehavior?.setHidden()
        activity.removeParkingRegion()
        activity.clearVehicles()
        activity.clearNonAvailableVehiclesGroupLocations()

        // A vehicle is kept only when it has an id and location details and is not an expected
        // pickup without a parking id: kind EXPECTED_PICKUP with parkingId 5 stays, while the same
        // kind with a null parkingId is dropped.
        val mapVehicleData = mapVehiclesResponse.data?.filter {
            it.id != null &&
                    it.locationDetails != null &&
                    !(it.locationDetails?.parkingId == null &&
                            it.locationDetails?.kind == EnumLocationKind.EXPECTED_PICKUP)
        }

        if (mapVehicleData != null) {
            activity.mVehiclesArray = ArrayList(mapVehicleData)
        } else {
            // When the data field is null, the existing list is emptied in place rather than
            // replaced.
            activity.mVehiclesArray.clear()
        }

        mapVehicleData?.forEach { graphitiVehicleEntry ->
            if (graphitiVehicleEntry.available == true) {
                activity.setVehicleLocationMarker(graphitiVehicleEntry)
            } else {
                activity.setUnavailableVehicleGroupLocationMarker(graphitiVehicleEntry)
            }
        }

        activity.showVehiclesBottomList(mapVehicleData)

        if (isInitialLoad) {
            val locationDetails = mapVehicleData?.map { it.locationDetails }
            activity.setMapInitialRegion(locationDetails, InitialRegionCallback(activity))
        }

        activity.setLastReloadDate()
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.setSearchAgainVisibilityState(true)
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
