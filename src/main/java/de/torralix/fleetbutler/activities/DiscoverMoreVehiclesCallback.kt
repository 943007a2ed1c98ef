package de.torralix.fleetbutler.activities

import android.content.Intent
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam

/**
 * Extracts the team IDs from the API response and adds them to the given intent
 * before starting the discover-more vehicles activity.
 */
class DiscoverMoreVehiclesCallback(
    private val activity: StationBasedMapDashboardActivity,
    private val intent: Intent
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(activity) {

    override fun success(graphitiTeamResponse: GraphitiGenericArrayResponse<GraphitiTeam>) {
        super.success(graphitiTeamResponse)

        // With null data no extra is added, and the activity still starts from finished.
        val teamIDs = graphitiTeamResponse.data?.map { it.id }
        if (teamIDs != null) {
            intent.putIntegerArrayListExtra(
                "ARGUMENT_USER_TEAM_IDS",
                ArrayList(teamIDs)
            )
        }
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
        // Started here rather than in success, so it opens even without ARGUMENT_USER_TEAM_IDS.
        activity.startActivity(intent)
    }
}
