package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler_sdk.Api

/**
 * Compares the received discovery data against the selected team ID to determine whether
 * a different team is offering vehicles to discover. Shows or hides the discovery callout
 * accordingly.
 */
class DiscoveryDataCalloutCallback(private val activity: StationBasedMapDashboardActivity) :
    GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(activity) {

    /**
     * A null data list leaves the callout as it is; only a non-null list, even an empty one,
     * decides between showing and hiding.
     */
    override fun success(discoveryPoiResponse: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
        super.success(discoveryPoiResponse)

        val discoveryPoiDataArray = discoveryPoiResponse.data
        if (discoveryPoiDataArray != null) {
            // Null when no team is selected; hasDifferentTeamOffer receives it unchanged.
            val currentTeamId = Api.getInstance().selectedTeam?.id
            if (activity.hasDifferentTeamOffer(discoveryPoiDataArray, currentTeamId)) {
                activity.showDiscoveryCallout()
            } else {
                activity.hideDiscoveryCallout()
            }
        }
    }
}
