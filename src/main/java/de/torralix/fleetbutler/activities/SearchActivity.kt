/*
 * Builds one backend query for cars from the criteria the map passed as extras: time range, scope,
 * planned distance, categories, features, parking, availability and a center point. It sorts by
 * distance, loads up to 100 cars and lists them. A tapped car opens the booking flow with the same
 * range and scope. Both ways out, up and back, set a result that copies the incoming intent with
 * the criteria marked unchanged, so the caller keeps its search as it was.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.StationBasedMapVehiclesAdapter
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem
import de.torralix.fleetbutler.extensions.openCreateBooking
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.LatLng
import java.util.Calendar

/**
 * The vehicles matching the map's search criteria as a list, nearest first. Leaving hands the
 * criteria back unchanged.
 */
class SearchActivity : IndividualActivity() {

    /**
     * Set in onCreate before loadVehicles uses it.
     */
    private lateinit var mAdapter: StationBasedMapVehiclesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupToolbarWithHome()

        mAdapter = StationBasedMapVehiclesAdapter(this)
        // A tapped car opens its booking time for the list's range and scope, as a card on the map does.
        mAdapter.setOnItemClickListener { _, vehicle ->
            openCreateBooking(vehicle, intent.getSerializableExtra("ARGUMENT_FROM") as Calendar?,
                intent.getSerializableExtra("ARGUMENT_UNTIL") as Calendar?, intent.getBooleanExtra("ARGUMENT_IS_PRIVATE", false))
        }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        loadVehicles()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "search")
    }

    private fun loadVehicles() {
        val params = ParamsForGraphitiCallBuilder().apply {
            setExtraFields("cars", listOf("car_model_name", "location_details", "distance", "available"))
            (intent.getSerializableExtra("ARGUMENT_FROM") as Calendar?)?.let { setFilter("from", null, it) }
            (intent.getSerializableExtra("ARGUMENT_UNTIL") as Calendar?)?.let { setFilter("until", null, it) }
            setFilter("is_private", null, intent.getBooleanExtra("ARGUMENT_IS_PRIVATE", false))
            // A planned distance of 0, which is also the default when the extra is missing, adds
            // no filter.
            intent.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0).takeIf { it != 0 }?.let { setFilter("planned_distance", null, it) }
            listOf("ARGUMENT_VEHICLE_CATEGORIES_SELECTED" to "vehicle_category_id", "ARGUMENT_CAR_FEATURES_SELECTED" to "car_feature_id")
                .forEach { (argument, filter) ->
                    val items = intent.getParcelableArrayListExtra<VehicleFilterSettingsItem>(argument).orEmpty()
                    // Each non-empty selection becomes an id-list filter; an empty or missing list
                    // adds none.
                    if (items.isNotEmpty()) setFilter(filter, null, VehicleFilterSettingsItem.getFilterIdsList(items))
                }
            intent.getParcelableExtra<GraphitiParking>("ARGUMENT_PARKING")?.id?.let { setFilter("parking_id", null, it) }
            when {
                // Only-unavailable wins and asks for available=false. Otherwise only available
                // cars are asked for, unless unavailable ones are included, in which case
                // availability is not filtered.
                intent.getBooleanExtra("ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS", false) -> setFilter("available", null, false)
                !intent.getBooleanExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false) -> setFilter("available", null, true)
            }
            // A chosen place wins over the device location.
            val place = intent.getParcelableExtra<Place>("ARGUMENT_CUSTOM_LOCATION")?.latLng
            val location = intent.getParcelableExtra<Location>("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION")
            // Example: with a place at 1.5, 2.5 and a device location, the place's coordinates
            // become the center; with neither, no center filter is sent.
            val center = place?.let { it.latitude to it.longitude } ?: location?.let { it.latitude to it.longitude }
            center?.let { (lat, lng) ->
                setFilter("center_position", null, LatLng().apply {
                    // Coordinates are narrowed from Double to Float, which can drop precision.
                    this.lat = lat.toFloat()
                    this.lng = lng.toFloat()
                }.toJSON())
            }
            setSort("distance", false)
            // At most 100 cars are loaded; no further pages are requested.
            setPage("size", 100)
        }
        showGlobalProgress()
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(
            this,
            GraphitiGenericArrayResponse(GraphitiVehicle::class.java).classType,
            listOf("cars"),
            params.export(),
            object : Callback<GraphitiGenericArrayResponse<GraphitiVehicle>>() {
                override fun success(response: GraphitiGenericArrayResponse<GraphitiVehicle>) {
                    mAdapter.setEntries(response.data)
                }

                override fun finished() {
                    // Progress and empty state are handled in finished so they follow failures
                    // too; setEntries runs only on success.
                    dismissGlobalProgress()
                    mAdapter.applyEmptyState(findViewById(R.id.list), findViewById(R.id.empty))
                }
            }
        )
    }

    /** The criteria this list was opened with, unchanged. */
    private fun returnCriteria() {
        // Copies every incoming extra and flags the criteria as unchanged.
        val result = Intent(intent).putExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", false)
        // The copied intent still names this activity; clearing the component keeps that out of
        // the result.
        result.component = null
        setResult(RESULT_OK, result)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The result is set before finishing so it is delivered.
        returnCriteria()
        overridePendingTransitionAndFinish()
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        returnCriteria()
        super.onBackPressed()
    }
}
