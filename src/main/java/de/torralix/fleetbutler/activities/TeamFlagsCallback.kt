package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam

/**
 * Stores the received team flags and refreshes all map data once the request has finished.
 */
class TeamFlagsCallback(
    private val activity: StationBasedMapDashboardActivity,
    private val isInitialLoad: Boolean
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(activity) {

    override fun success(mapTeamsResponse: GraphitiGenericArrayResponse<GraphitiTeam>) {
        super.success(mapTeamsResponse)

        // Only the first team's flags are kept. A null or empty list leaves any earlier mTeamFlags
        // value in place.
        if (!mapTeamsResponse.data.isNullOrEmpty()) {
            activity.mTeamFlags = mapTeamsResponse.data?.first()?.flags
        }
    }

    override fun finished() {
        super.finished()
        // If flags were not loaded, simply assign an empty list
        if (activity.mTeamFlags == null) {
            activity.mTeamFlags = listOf()
        }
        // Runs once the request ends, after the default above, so refreshAll never sees null
        // flags.
        activity.refreshAll(isInitialLoad)
    }
}
