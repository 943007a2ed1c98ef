/*
 * Reads the ids of the stations starred for the selected team from the device, asks the backend
 * for exactly those parkings, and lists them by name. Tapping a row returns that parking as the
 * result and closes with the modal's slide-down exit. With no team or no stars it shows the empty
 * state and sends no request. Close goes through onBackPressed, so no result is set.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

/**
 * The stations the user starred for the selected team; picking one returns it as ARGUMENT_STATION.
 */
class FavoritesActivity : ModalBluetoothConnectionAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        findViewById<View>(R.id.close).setOnClickListener { onBackPressed() }

        val teamId = Api.getInstance().selectedTeam?.id
        // Having no selected team is treated like having no favorites.
        val stationIds = teamId?.let { FavoritesHelper.getFavoriteStationIds(this, it) }.orEmpty()
        if (stationIds.isEmpty()) {
            showStations(listOf())
            return
        }
        val params = ParamsForGraphitiCallBuilder().apply {
            // Filters on the id list and sizes the page to its length, so all starred stations
            // come back in one page; for example, 7 ids ask for a page of 7.
            setFilter("id", null, stationIds.toList())
            setPage("size", stationIds.size)
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(
            this,
            GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
            listOf("parkings"),
            params.export(),
            object : Callback<GraphitiGenericArrayResponse<GraphitiParking>>() {
                // A failed call never reaches showStations, so no adapter or empty view is set.
                override fun success(response: GraphitiGenericArrayResponse<GraphitiParking>) {
                    showStations(response.data.orEmpty())
                }
            }
        )
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "favorites")
    }

    private fun showStations(stations: List<GraphitiParking>) {
        val list = findViewById<ListView>(R.id.list)
        list.emptyView = findViewById(R.id.empty)
        // Rows hold only names; the click listener reads the parking at the same position in
        // stations, so both lists must keep one order.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, stations.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("ARGUMENT_STATION", stations[position]))
            finish()
            overridePendingTransitionExit()
        }
    }
}
