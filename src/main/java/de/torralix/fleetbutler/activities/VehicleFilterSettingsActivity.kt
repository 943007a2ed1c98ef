/*
 * Lets the user pick vehicle categories and car features to filter by. Each list gets an adapter
 * seeded with the previously selected items, then showList loads its rows from the backend; the
 * two requests run independently. Apply returns each adapter's selectedItems under the same keys
 * it received. Reset clears the checks but keeps the rows, and close leaves without a result.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

/**
 * The selected team's vehicle categories and car features as checkable rows. "Apply" returns the
 * checked ones; "reset" unchecks all.
 */
class VehicleFilterSettingsActivity : ModalBluetoothConnectionAwareActivity() {

    private lateinit var mCategoriesAdapter: VehicleFilterSettingsAdapter
    private lateinit var mFeaturesAdapter: VehicleFilterSettingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_filter_settings)

        // A missing extra starts the list with nothing checked.
        mCategoriesAdapter = VehicleFilterSettingsAdapter(
            intent.getParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED") ?: arrayListOf())
        mFeaturesAdapter = VehicleFilterSettingsAdapter(
            intent.getParcelableArrayListExtra("ARGUMENT_CAR_FEATURES_SELECTED") ?: arrayListOf())
        showList(R.id.categories_list, mCategoriesAdapter, "vehicle_categories")
        showList(R.id.features_list, mFeaturesAdapter, "car_features")

        // selectedItems holds only loaded rows, so applying before a list has arrived returns that
        // list empty.
        findViewById<View>(R.id.apply).setOnClickListener {
            setResult(RESULT_OK, Intent()
                .putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED", mCategoriesAdapter.selectedItems)
                .putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES_SELECTED", mFeaturesAdapter.selectedItems))
            finish()
            overridePendingTransitionExit()
        }
        // Only the checks are cleared; nothing is returned until apply.
        findViewById<View>(R.id.reset).setOnClickListener {
            mCategoriesAdapter.clearSelection()
            mFeaturesAdapter.clearSelection()
        }
        findViewById<View>(R.id.close).setOnClickListener { onBackPressed() }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "vehicle_filter_settings")
    }

    /**
     * resource names the backend collection, such as "vehicle_categories". The adapter is attached
     * before the request, so the list stays empty until success fills it. A single page of up to
     * 100 rows is requested. Only success is handled here, and a null data list shows no rows.
     */
    private fun showList(listId: Int, adapter: VehicleFilterSettingsAdapter, resource: String) {
        findViewById<RecyclerView>(listId).apply {
            layoutManager = LinearLayoutManager(this@VehicleFilterSettingsActivity)
            this.adapter = adapter
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<VehicleFilterSettingsItem>>().getGraphitiCallResults(
            this,
            GraphitiGenericArrayResponse(VehicleFilterSettingsItem::class.java).classType,
            listOf(resource),
            ParamsForGraphitiCallBuilder().apply { setPage("size", 100) }.export(),
            object : Callback<GraphitiGenericArrayResponse<VehicleFilterSettingsItem>>() {
                override fun success(response: GraphitiGenericArrayResponse<VehicleFilterSettingsItem>) {
                    adapter.setItems(response.data.orEmpty())
                }
            }
        )
    }
}
