/*
 * Drives a map dashboard that shows the selected team's bookable vehicles, grouped unavailable
 * vehicles and parkings, together with a horizontal vehicle list, a parking details sheet and a
 * delayed discovery callout. onCreate wires up the views and calls reloadMap. configureMap then
 * waits for the map and either asks for location permission or marks the map configured and starts
 * loading; the two permission overrides finish that path. refreshAll starts the data loads: it
 * fetches team flags while mTeamFlags is null, and otherwise loads vehicles and parkings according
 * to the team's features. Search, filter, list and favorites screens report back through activity
 * result launchers, which overwrite the search fields and refresh again.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.bl.BubbleLayout
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.StationBasedMapVehiclesAdapter
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter
import de.torralix.fleetbutler.extensions.addBackgroundRipple
import de.torralix.fleetbutler.extensions.expandByDegrees
import de.torralix.fleetbutler.extensions.openCreateBooking
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.extensions.setupToolbarWithoutHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.FeatureFlagHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Team
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import java.util.Calendar
import java.util.Locale

/**
 * The progress, location, notification and team hooks inherited from DriverDashboardActivity are
 * overridden near the end so that each one refreshes this map screen.
 */
class StationBasedMapDashboardActivity : DriverDashboardActivity() {
    /**
     * Each constant's toString returns the flag name as the team's flags list holds it.
     * shouldHideUnavailableVehicles compares mTeamFlags against that string, so renaming the
     * constant is harmless but changing the string is not.
     */
    enum class EnumTeamFlags(private val flagName: String) {
        HIDE_UNAVAILABLE_VEHICLES("hide_unavailable_vehicles");

        override fun toString(): String {
            return flagName
        }
    }

    /**
     * Marker tag for a parking that holds one unavailable vehicle. When a second unavailable
     * vehicle arrives for the same parking id, setUnavailableVehicleGroupLocationMarker replaces
     * this tag with UnavailableVehiclesGroup.
     */
    @Parcelize
    data class UnavailableVehicle(var vehicle: GraphitiVehicle) : Parcelable

    /**
     * Tag for a parking that holds two or more unavailable vehicles. Only this tag gets a text
     * from the info window adapter. Its vehicle's location details are used to rebuild the parking
     * that is passed to the list screen.
     */
    @Parcelize
    data class UnavailableVehiclesGroup(var vehicle: GraphitiVehicle) : Parcelable

    /**
     * Booking scope sent as is_private to the vehicle, parking and single-car requests.
     * setDefaultParams resets it to the team's default mode.
     */
    private var mIsPrivate: Boolean = false
    /**
     * A null mFrom or mUntil means no user-chosen time. The loaders then use the current time and
     * CalendarHelper's recommended end calculated from it.
     */
    private var mFrom: Calendar? = null
    private var mUntil: Calendar? = null
    /**
     * Both null and 0 mean no planned distance: no filter is sent and the search bar omits the
     * kilometre text.
     */
    private var mPlannedDistance: Int? = null
    /**
     * Time of the last completed reload. It stays null until setLastReloadDate runs. The
     * per-minute check in refreshingLastReloadString and the "last reload" label both read it.
     */
    private var mLastReloadDate: Calendar? = null
    /**
     * A null value means the flags for the current team have not been fetched yet. refreshAll then
     * loads the flags instead of the data, and onTeamSelected sets this back to null.
     */
    internal var mTeamFlags: List<String>? = null

    private var mMapView: MapView? = null
    private var mGoogleMap: GoogleMap? = null
    /**
     * Stays false until configureMap finds location permission granted, or until the permission is
     * denied. While it is false, refreshAll returns without loading anything.
     */
    @VisibleForTesting
    internal var mIsMapConfigured = false
    /**
     * Set just before the code animates the camera. onCameraIdleListener reads it and then clears
     * it, so camera moves made by the code do not offer the "search again" button.
     */
    private var mIsAutoMovement = false
    /**
     * The one marker currently drawn as selected, or null. changeMarkerIconToSelected and
     * removeLastSelectedMarker keep it and the marker icons in step.
     */
    private var mLastSelectedMarker: Marker? = null
    /**
     * Keyed by vehicle id. A vehicle that arrives again only moves its existing marker.
     */
    private var mVehicleMarkersArray = SparseArray<Marker?>()
    @VisibleForTesting
    internal var mParkingMarkersArray = SparseArray<Marker?>()
    /**
     * Keyed by the parking id taken from each unavailable vehicle's location details. All
     * unavailable vehicles at one parking share one marker.
     */
    private var mUnavailableVehicleGroupMarkersArray = SparseArray<Marker?>()
    /**
     * In this class, only the discovery callout reads this list, for its vehicle count.
     */
    internal var mVehiclesArray = arrayListOf<GraphitiVehicle>()
    private var mParkingsArray = arrayListOf<GraphitiParking>()
    private var mVehiclesRecyclerView: RecyclerView? = null
    private lateinit var mVehiclesEmptyView: TextView
    /**
     * Shown after the user moves the map or after a minute has passed since the last reload.
     * Tapping it runs refreshAll for the visible region.
     */
    private var mSearchAgainButton: View? = null
    private lateinit var discoveryIcon: View

    private lateinit var discoveryBubbleLayout: BubbleLayout
    /**
     * The pending delayed callout check. At most one exists, because showDiscoveryCalloutWithDelay
     * cancels any earlier one first.
     */
    private var showDiscoveryCalloutJob: Job? = null
    /**
     * Becomes true once the user closes the callout. From then on, shouldShowDiscoveryCallout
     * returns false for the rest of this activity instance.
     */
    private var isDiscoveryCalloutCloseOnce = false

    /**
     * Place chosen in the search options. Its coordinates take precedence over the device location
     * as the vehicle search center, and choosing it moves the map there.
     */
    private var mFilteredPlace: Place? = null
    private var mVehicleCategoriesSelected = arrayListOf<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>()
    private var mCarFeaturesSelected = arrayListOf<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>()
    /**
     * Only forwarded to the search options screen and written back from its result. No request
     * made here reads it.
     */
    private var mIsIncludingUnavailableCars: Boolean = false
    private var mSearchLayout: View? = null
    private var mSelectedParkingBottomSheetLayout: View? = null
    @VisibleForTesting
    internal var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Holds the Polygon or Circle drawn for the selected parking, or null. It is typed Any so that
     * removeParkingRegion can handle either shape.
     */
    private var mSelectedParkingRegion: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_based_map_dashboard)
        this.setupToolbarWithoutHome()

        adjustBottomMargin(findViewById(R.id.bottom_bar), 8)

        // This must come after setContentView, because it also updates the filter badge and the
        // search bar views.
        setDefaultParams()
        setupMenu()
        setupBookingsLayout()
        setupFriendsReferral()
        updateBottomBar()
        discoveryIcon = findViewById(R.id.discovery_icon)
        discoveryBubbleLayout = findViewById(R.id.discovery_callout_layout)
        // Closing the callout marks it dismissed for good and also cancels a delayed show that is
        // still pending, so the callout does not reappear a second later.
        discoveryBubbleLayout.findViewById<View>(R.id.discovery_callout_close)?.setOnClickListener {
            isDiscoveryCalloutCloseOnce = true
            cancelDiscoveryCalloutDelay()
            hideDiscoveryCallout()
        }
        findViewById<View>(R.id.discovery_callout_inner_layout).setOnClickListener {
            showDiscoverMoreVehicles()
        }
        // The callout starts hidden. Only showDiscoveryCallout makes it visible, with its enter
        // animation.
        discoveryBubbleLayout.visibility = View.GONE

        findViewById<View>(R.id.current_location_frame)?.setOnClickListener {
            moveMapToCurrentLocation()
        }

        mSearchLayout = findViewById(R.id.search_layout)
        mSearchLayout?.setOnClickListener {
            onSearchClicked()
        }

        findViewById<View>(R.id.filter_settings_layout).setOnClickListener {
            onShowVehicleFilterSettingsClicked()
        }

        // The behavior is created only if the sheet view exists. The callback clears a selected
        // parking marker whenever the sheet becomes hidden, and the sheet starts out hidden.
        mSelectedParkingBottomSheetLayout = findViewById(R.id.parking_details_bottom_sheet)
        mSelectedParkingBottomSheetLayout?.let { bottomSheetLayout ->
            mSelectedParkingBottomSheetBehavior =
                BottomSheetBehavior.from(bottomSheetLayout)
        }
        mSelectedParkingBottomSheetBehavior?.addBottomSheetCallback(
            getSelectedParkingBottomSheetCallback()
        )
        mSelectedParkingBottomSheetBehavior?.setHidden()

        // A static link passed in the intent is handled as soon as the activity is created.
        val staticLink: Uri? = intent.getParcelableExtra("ARGUMENT_STATIC_LINK")
        if (staticLink != null) {
            handleAppLinks(staticLink)
        }
        handleBackgroundNotification()
        checkCustomUrlFromServer()

        mVehiclesRecyclerView = findViewById(R.id.list_vehicle)
        mVehiclesEmptyView = findViewById(R.id.vehicle_empty)

        mSearchAgainButton = findViewById(R.id.search_again)
        mSearchAgainButton?.setOnClickListener {
            refreshAll()
        }

        mMapView = findViewById(R.id.map)
        // MapView has to receive onCreate with the saved state before getMapAsync is used. The
        // lifecycle overrides below forward the remaining lifecycle calls.
        mMapView?.onCreate(savedInstanceState)

        // Loading starts here only through configureMap's asynchronous callback, not directly from
        // onCreate.
        reloadMap()

        // A team id in the intent switches the selected team. On success, onTeamSelected resets
        // the flags and reloads the map; a failed change is ignored.
        val teamId = intent.getStringExtra("ARGUMENT_TEAM")
        if (!teamId.isNullOrEmpty()) {
            TeamHelper.changeSelectedTeam(this, teamId.toInt(), object :
                TeamHelper.TeamChangeListener {
                override fun teamChanged(team: Team) {
                    onTeamSelected(team)
                }

                override fun teamChangeFailed() {}
            })
        }

        // Asked once per created dashboard while no final answer is stored; the modal stores it.
        if (savedInstanceState == null && SurveyHelper.isSurveyConsentRequired(this)) {
            startActivity(Intent(this, SurveyConsentActivity::class.java))
        }
    }

    private fun updateBottomBar() {
        // This method also runs after a team change, because the favorites and discovery buttons
        // depend on the team's features and on feature flags.
        setupQrCodeLayout()
        changeQrCodeButtonVisibility(true)

        findViewById<View>(R.id.list_view_layout).setOnClickListener {
            onShowListView()
        }

        val favoritesLayout = findViewById<View>(R.id.favorites_view_layout)
        favoritesLayout.setOnClickListener {
            showFavorites()
        }
        // The favorites button is shown only for teams whose map shows parkings, since the
        // favorites result selects a parking marker.
        val isFavoritesEnabled = TeamHelper.featureStationBasedMapShowsParkings()
        favoritesLayout?.visibility = if (isFavoritesEnabled) View.VISIBLE else View.GONE

        findViewById<View>(R.id.messages_view_layout).setOnClickListener {
            showMessageCenter()
        }

        val discoveryLayout = findViewById<View>(R.id.discovery_layout)
        // The discovery button's visibility follows the same test that shouldShowDiscoveryCallout
        // also requires.
        discoveryLayout.visibility = if (shouldShowDiscoveryButton()) View.VISIBLE else View.GONE
        discoveryLayout.setOnClickListener {
            showDiscoverMoreVehicles()
        }
    }

    private fun shouldShowDiscoveryButton(): Boolean {
        // Both the build resource and the runtime feature flag must allow discovery.
        val isAllowed = resources.getBoolean(R.bool.show_add_sharing_offers)
        val isEnabled = FeatureFlagHelper.isFeatureEnabled(this, FeatureFlagHelper.EnumFeatureType.DISCOVERY_DASHBOARD)
        return isAllowed && isEnabled
    }

    private fun shouldShowDiscoveryCallout(numberOfVehicles: Int? = null): Boolean {
        val isCalloutSupported = resources.getBoolean(R.bool.support_discovery_callout)
        // When no count is given, null counts as 0, so the vehicle limit passes. For example, a
        // count of 14 passes and a count of 15 fails, because the limit is 15.
        return !isDiscoveryCalloutCloseOnce
                && shouldShowDiscoveryButton()
                && isCalloutSupported
                && (numberOfVehicles ?: 0) < DISCOVERY_CALLOUT_MIN_VEHICLES_TO_SHOW
    }

    private fun showDiscoverMoreVehicles() {
        // Any visible callout is hidden first, and the progress indicator stays up until the team
        // request completes.
        hideDiscoveryCallout()
        showGlobalProgress()
        val intent = Intent(this, DiscoveryDashboardActivity::class.java)
        intent.putExtra("ARGUMENT_IS_LOGGED_IN_MODE", true)
        // The discovery screen receives the current camera target and zoom, so it can open on the
        // same area. Without a map, these extras are simply missing.
        mGoogleMap?.cameraPosition?.let { cameraPosition ->
            intent.putExtra("ARGUMENT_CAMERA_POSITION", cameraPosition.target)
            intent.putExtra("ARGUMENT_ZOOM", cameraPosition.zoom)
        }
        // Asks for up to 1000 teams with only their ids. The prepared intent goes to
        // DiscoverMoreVehiclesCallback together with the response.
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id"))
            setPage("size", "1000")
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiTeam::class.java).classType,
            listOf("teams"),
            params.export(),
            DiscoverMoreVehiclesCallback(this, intent)
        )
    }

    private fun reloadMap() {
        // Every marker array is emptied before GoogleMap.clear(), so no array keeps a marker that
        // the map has already dropped. configureMap then reattaches all listeners and reloads.
        showGlobalProgress()
        clearVehicles()
        clearParkings()
        clearMap()
        configureMap()
    }

    private fun clearMap() {
        mGoogleMap?.clear()
        mSelectedParkingBottomSheetBehavior?.setHidden()
    }

    internal fun clearVehicles() {
        // Each marker's tag is set to null before it is removed, so a marker object that is still
        // held elsewhere no longer carries the vehicle. Emptying the list at the end also resets
        // the map's bottom padding.
        for (i in 0 until mVehicleMarkersArray.size()) {
            val marker = mVehicleMarkersArray.valueAt(i)
            marker?.tag = null
            marker?.remove()
        }
        mVehicleMarkersArray.clear()
        clearVehiclesBottomList()
    }

    internal fun clearNonAvailableVehiclesGroupLocations() {
        // Same cleanup as clearVehicles, but for the grouped unavailable markers. This class never
        // calls it; other code does.
        for (i in 0 until mUnavailableVehicleGroupMarkersArray.size()) {
            val marker = mUnavailableVehicleGroupMarkersArray.valueAt(i)
            marker?.tag = null
            marker?.remove()
        }
        mUnavailableVehicleGroupMarkersArray.clear()
    }

    private fun clearParkings() {
        for (i in 0 until mParkingMarkersArray.size()) {
            val marker = mParkingMarkersArray.valueAt(i)
            marker?.tag = null
            marker?.remove()
        }
        mParkingMarkersArray.clear()
    }

    @SuppressLint("PotentialBehaviorOverride")
    private fun configureMap() {
        // The lambda runs once the map is ready, which may be after onCreate has returned.
        // Everything below must therefore tolerate data loads that have not started yet.
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap
            // Padding insets both the map controls and the camera fits: 12 dp on the sides and
            // bottom, 120 dp at the top. showVehiclesBottomList raises the bottom padding to 198
            // dp while the list has entries.
            mGoogleMap?.setPadding(PrintHelper.dpToPx(12), PrintHelper.dpToPx(120), PrintHelper.dpToPx(12), PrintHelper.dpToPx(12))
            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false
            // getInfoWindow returns null, so only the contents are customised. For
            // UnavailableVehiclesGroup tags the contents are a text view; for any other tag both
            // methods return null, and the map falls back to its default window.
            mGoogleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoWindow(marker: Marker): View? {
                    return null
                }

                override fun getInfoContents(marker: Marker): View? {
                    if (marker.tag is UnavailableVehiclesGroup) {
                        return TextView(this@StationBasedMapDashboardActivity).apply {
                            text = getString(R.string.parking_details_show_vehicles_button_title)
                        }
                    }
                    return null
                }
            })
            // Tapping a group's info window opens the list screen for that parking, limited to
            // unavailable vehicles, using a parking rebuilt from the vehicle's location details.
            mGoogleMap?.setOnInfoWindowClickListener { marker ->
                val tag = marker.tag
                if (tag is UnavailableVehiclesGroup) {
                    onShowListView(getGraphitiParkingFromLocation(tag.vehicle.locationDetails), true)
                }
            }
            // Any camera move, by the user or by the code, cancels a pending callout.
            // onCameraIdleListener schedules a new check once the camera settles again.
            mGoogleMap?.setOnCameraMoveStartedListener { cancelDiscoveryCalloutDelay() }
            MapHelper.setStyleOnMap(
                this@StationBasedMapDashboardActivity,
                mGoogleMap,
                R.raw.map_style_json_colored
            )

            // Before a location is known, the camera jumps to the default bounds without
            // animation, fitted to the full display with no extra padding.
            MapHelper.getDefaultMapBound(this)?.let { mapBounds ->
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        mapBounds,
                        PrintHelper.getDisplayWidth(this@StationBasedMapDashboardActivity, false),
                        PrintHelper.getDisplayHeight(this@StationBasedMapDashboardActivity, false),
                        0
                    )
                )
            }
            // The listener returns onMarkerClicked's result, which decides whether the map's
            // default marker behavior still runs.
            mGoogleMap?.setOnMarkerClickListener { marker ->
                onMarkerClicked(marker)
            }
            mGoogleMap?.setOnCameraIdleListener {
                onCameraIdleListener()
            }
            mGoogleMap?.setOnMapClickListener {
                onMapClickListener()
            }
            // Without fine location permission, the request is posted one second later and the map
            // stays unconfigured. onLocationPermissionGranted then reloads the map, and
            // onLocationPermissionDenied marks it configured and loads.
            if (ActivityCompat.checkSelfPermission(
                    this@StationBasedMapDashboardActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                Handler(Looper.getMainLooper()).postDelayed({
                    checkForLocationPermission()
                }, 1000L)
            } else {
                mIsMapConfigured = true
                // If readOneTimeCurrentLocation gets a location back at once, it is stored before
                // the check below. A fix that arrives later only updates mLastKnownLocation.
                readOneTimeCurrentLocation(onLocationListener())
                mGoogleMap?.isMyLocationEnabled = true
                val lastKnownLocation = mLastKnownLocation
                if (lastKnownLocation != null) {
                    // With a known location, the camera fits a region of
                    // DEFAULT_REGION_SPAN_METERS around it, plus the 2500 m margins added in
                    // moveMapToBounds. It then runs the initial load when the animation finishes.
                    // Without a location, the initial load starts at once.
                    moveMapToBounds(
                        LocationManagerHelper.getLocationBoundAroundLocation(
                            LatLng(
                                lastKnownLocation.latitude,
                                lastKnownLocation.longitude
                            ),
                            DEFAULT_REGION_SPAN_METERS
                        ),
                        shouldLoadData = true,
                        isInitialLoad = true
                    )
                } else {
                    refreshAll(true)
                }
            }
        }
    }

    private fun moveMapToBounds(
        bounds: LatLngBounds?,
        shouldLoadData: Boolean,
        isInitialLoad: Boolean,
        callback: GoogleMap.CancelableCallback? = null
    ) {
        // Null bounds, for example when the helper finds no location bound, only end the progress
        // indicator: no camera move and no data load happen.
        if (bounds == null) {
            dismissGlobalProgress()
            return
        }
        mIsAutoMovement = true
        // Heading 0 pushes the northeast corner 2500 m north and heading 180 pushes the southwest
        // corner 2500 m south; the east and west edges stay as they are. For example, a 1000 m
        // square becomes roughly 1000 m wide by 6000 m tall before the fit.
        val northEast = SphericalUtil.computeOffset(bounds.northeast, 2500.0, 0.0)
        val southWest = SphericalUtil.computeOffset(bounds.southwest, 2500.0, 180.0)
        val boundWithPadding = LatLngBounds(southWest, northEast)
        // The widened bounds are fitted to the full display with 64 dp padding in a 200 ms
        // animation. mIsAutoMovement, set just above, keeps the "search again" button hidden on
        // the next camera idle.
        mGoogleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                boundWithPadding,
                PrintHelper.getDisplayWidth(this@StationBasedMapDashboardActivity, false),
                PrintHelper.getDisplayHeight(this@StationBasedMapDashboardActivity, false),
                PrintHelper.dpToPx(64)
            ), 200,
            object : GoogleMap.CancelableCallback {
                // The caller's callback runs first in both outcomes. On finish, shouldLoadData
                // chooses between a full refresh and just ending the progress. A cancelled
                // animation, for example when the user touches the map, always ends the progress.
                override fun onFinish() {
                    callback?.onFinish()
                    if (shouldLoadData) {
                        refreshAll(isInitialLoad)
                    } else {
                        dismissGlobalProgress()
                    }
                }

                override fun onCancel() {
                    callback?.onCancel()
                    dismissGlobalProgress()
                }
            })
    }

    private fun moveMapToLatLng(latLng: LatLng?) {
        // A null position only ends the progress, matching moveMapToBounds.
        if (latLng == null) {
            dismissGlobalProgress()
            return
        }
        mIsAutoMovement = true
        // The camera zooms to level 16 on the chosen place, then refreshAll(false) searches the
        // new visible region. If the animation is cancelled, nothing loads and the progress is
        // left as it is.
        mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f), 200,
            object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    refreshAll(false)
                }

                override fun onCancel() {}
            })
    }

    private fun moveMapToCurrentLocation() {
        // The camera moves to mLastKnownLocation as it stands after this call, at the current
        // zoom, without a data reload. mIsAutoMovement stays false, so the following camera idle
        // offers the "search again" button.
        readOneTimeCurrentLocation(onLocationListener())
        mLastKnownLocation?.let {
            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        it.latitude,
                        it.longitude
                    )
                ),
                200, null
            )
        }
    }

    internal fun refreshAll(isInitialLoad: Boolean = false) {
        // Calls that come in before the map is configured are dropped, not queued. The permission
        // overrides and configureMap make the first real call.
        if (!mIsMapConfigured) {
            return
        }
        // An initial load resets every search field. A later load keeps the fields but moves a
        // start time that has passed to now, and gives a new recommended end when the end now lies
        // before the start. For example: start 9:00, end 9:30, now 10:00 gives start 10:00 and an
        // end recommended from 10:00.
        if (isInitialLoad) {
            setDefaultParams()
        } else {
            mFrom?.let {
                val now = Calendar.getInstance()
                if (it.before(now)) {
                    mFrom = now
                }
            }
            mUntil?.let { until ->
                mFrom?.let { from ->
                    if (until.before(from)) {
                        mUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
                    }
                }
            }
        }
        // The "search again" button is hidden as soon as a refresh starts.
        setSearchAgainVisibilityState(false)
        // While flags are missing, only the flag request runs here, with isInitialLoad handed to
        // TeamFlagsCallback. No vehicle or parking request is made in this call.
        if (mTeamFlags == null) {
            loadTeamFlags(isInitialLoad)
        } else {
            if (TeamHelper.featureStationBasedMapShowsVehicles()) {
                loadVehicleData(isInitialLoad)
            }
            if (TeamHelper.featureStationBasedMapShowsParkings()) {
                loadParkingsData(isInitialLoad)
            }
            checkAppUserNotifications()
            updateCurrentBooking(false)
            // When the team shows neither vehicles nor parkings, no loader runs, so the progress
            // indicator is ended here instead.
            if (!TeamHelper.featureStationBasedMapShowsVehicles() && !TeamHelper.featureStationBasedMapShowsParkings()) {
                dismissGlobalProgress()
            }
        }
    }

    /**
     * Filters by the selected team's id when one is set. The first returned team supplies the
     * flags. Without any, success or failure, an empty list is stored, so refreshAll does not
     * fetch again.
     */
    private fun loadTeamFlags(isInitialLoad: Boolean = false) {
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id"))
            setExtraFields("teams", listOf("flags"))
            // Without a selected team, no id filter is set, and the first team in the response
            // supplies the flags.
            Api.getInstance().selectedTeam?.id?.let {
                setFilter("id", null, it.toInt())
            }
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiTeam::class.java).classType,
            listOf("teams"),
            params.export(),
            TeamFlagsCallback(this, isInitialLoad)
        )
    }

    private fun shouldHideUnavailableVehicles(): Boolean {
        // Returns false while the flags are not yet loaded, so unavailable vehicles are not
        // filtered out until TeamFlagsCallback has stored them.
        return mTeamFlags?.contains(EnumTeamFlags.HIDE_UNAVAILABLE_VEHICLES.toString()) ?: false
    }

    private fun setDefaultParams() {
        // mIsIncludingUnavailableCars is not reset here. It keeps whatever the search options
        // screen last returned.
        mIsPrivate = TeamHelper.isDefaultModePrivate()
        mPlannedDistance = null
        mFrom = null
        mUntil = null
        mFilteredPlace = null
        mVehicleCategoriesSelected.clear()
        mCarFeaturesSelected.clear()

        // Redraws the filter badge and the search bar from the fields that were just reset.
        setSuitableFilterIcon()
        setSearchBarText()
    }

    private fun loadVehicleData(isInitialLoad: Boolean = false, isSilent: Boolean? = false) {
        // Passing isSilent skips the progress indicator; null counts as not silent.
        if (isSilent != true) {
            showGlobalProgress()
        }
        // The default range is from now until CalendarHelper's recommended end. Stored user times
        // replace either bound, and the seconds are removed from both before they are sent.
        var from = Calendar.getInstance()
        var until: Calendar =
            CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
        mFrom?.let { from = it }
        mUntil?.let { until = it }
        from.removeSeconds()
        until.removeSeconds()
        val params = ParamsForGraphitiCallBuilder().apply {
            // Plain fields are requested for cars and tariffs, and the location, distance, pricing
            // and availability data are requested as extra fields.
            setFields(
                "cars",
                listOf(
                    "id",
                    "license",
                    "vehicle_type",
                    "fuel_type",
                    "image",
                    "fuel_level",
                    "label",
                    "has_fuel_charge_card"
                )
            )
            setExtraFields(
                "cars",
                listOf(
                    "car_model_name",
                    "location",
                    "location_details",
                    "distance",
                    "pricing",
                    "available"
                )
            )
            setFields(
                "tariffs",
                listOf(
                    "id",
                    "to_pay_per_period",
                    "base_fee",
                    "per_period_duration"
                )
            )

            setFilter("is_private", null, mIsPrivate)
            setFilter("from", null, from)
            setFilter("until", null, until)
            // A planned distance of 0 sends no filter, matching how setSelectedSearchArguments
            // stores 0 when the extra is missing.
            mPlannedDistance?.let {
                if (it != 0) {
                    setFilter("planned_distance", null, it)
                }
            }
            // Category and feature filters are sent only when the user has selected some, as lists
            // of ids taken from the selected items.
            if (mVehicleCategoriesSelected.isNotEmpty()) {
                setFilter(
                    "vehicle_category_id",
                    null,
                    VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.getFilterIdsList(mVehicleCategoriesSelected)
                )
            }
            if (mCarFeaturesSelected.isNotEmpty()) {
                setFilter(
                    "car_feature_id",
                    null,
                    VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.getFilterIdsList(mCarFeaturesSelected)
                )
            }
            // The initial load sends no bounding box and asks for 10 cars sorted by distance from
            // the center position. Later loads limit the search to the visible map region and ask
            // for up to 100.
            if (!isInitialLoad) {
                val latLngBounds =
                    mGoogleMap?.projection?.visibleRegion?.latLngBounds
                val box = BoundingBox()
                box.neLat = latLngBounds?.northeast?.latitude?.toFloat()
                box.neLng = latLngBounds?.northeast?.longitude?.toFloat()
                box.swLat = latLngBounds?.southwest?.latitude?.toFloat()
                box.swLng = latLngBounds?.southwest?.longitude?.toFloat()
                // The box is sent only when all four corners are known, which means the map and
                // its projection exist.
                if (box.neLat != null && box.neLng != null && box.swLat != null && box.swLng != null) {
                    val jsonBbox = box.toJSON()
                    setFilter("bounding_box", null, jsonBbox)
                }
            }
            // The search center comes from the filtered place first, then from the last known
            // device location. When neither exists, no center_position filter is sent.
            val placeLatLng = mFilteredPlace?.latLng
            val lastKnownLocation = mLastKnownLocation
            (if (placeLatLng != null) {
                de.torralix.fleetbutler_sdk.models.LatLng().apply {
                    lat = placeLatLng.latitude.toFloat()
                    lng = placeLatLng.longitude.toFloat()
                }
            } else if (lastKnownLocation != null) {
                de.torralix.fleetbutler_sdk.models.LatLng().apply {
                    lat = lastKnownLocation.latitude.toFloat()
                    lng = lastKnownLocation.longitude.toFloat()
                }
            } else {
                null
            })?.toJSON()?.let {
                setFilter("center_position", null, it)
            }
            setSort("distance", false)
            // Only available cars are requested when parkings are shown or when the team flag
            // hides unavailable vehicles. Otherwise unavailable cars come back too and are drawn
            // as grouped markers.
            if (TeamHelper.featureStationBasedMapShowsParkings() || shouldHideUnavailableVehicles()) {
                setFilter("available", null, true)
            }
            setPage("size", if (isInitialLoad) "10" else "100")
        }

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiVehicle::class.java).classType,
            listOf("cars"),
            params.export(),
            VehicleDataCallback(this, isInitialLoad)
        )

        // The search bar shows the range that was actually sent, even when mFrom and mUntil are
        // null.
        setSearchBarText(from, until)
    }

    private fun loadParkingsData(
        isInitialLoad: Boolean = false,
        isSilent: Boolean? = false
    ) {
        // Progress is shown here only when parkings are the only layer. When vehicles are also
        // shown, loadVehicleData has already shown it.
        if (shouldOnlyShowParkings() && isSilent != true) {
            showGlobalProgress()
        }
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields(
                "parkings",
                listOf(
                    "id",
                    "name",
                    "town",
                    "zipcode",
                    "street",
                    "street_number",
                    "radius",
                    "polygon",
                    "navigational_position",
                    "center",
                    "area_kind"
                )
            )

            // As with vehicles, only later loads limit the search to the visible region. The
            // initial load is capped at 10 parkings.
            if (!isInitialLoad) {
                val latLngBounds =
                    mGoogleMap?.projection?.visibleRegion?.latLngBounds
                val box = BoundingBox()
                box.neLat = latLngBounds?.northeast?.latitude?.toFloat()
                box.neLng = latLngBounds?.northeast?.longitude?.toFloat()
                box.swLat = latLngBounds?.southwest?.latitude?.toFloat()
                box.swLng = latLngBounds?.southwest?.longitude?.toFloat()
                if (box.neLat != null && box.neLng != null && box.swLat != null && box.swLng != null) {
                    val jsonBbox = box.toJSON()
                    setFilter("bounding_box", null, jsonBbox)
                }
            }

            setExtraFields(
                "parkings",
                listOf("locatable_cars_count")
            )

            // The same scope, time, distance, category and feature criteria as the vehicle search
            // are set under the cars key, with availability fixed to true. The time range is built
            // the same way as in loadVehicleData.
            setFilter("cars", "is_private", mIsPrivate)

            var from =
                Calendar.getInstance()
            var until: Calendar =
                CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
            mFrom?.let { from = it }
            mUntil?.let { until = it }
            from.removeSeconds()
            until.removeSeconds()
            setFilter("cars", "from", from)
            setFilter("cars", "until", until)
            mPlannedDistance?.let {
                if (it != 0) {
                    setFilter("cars", "planned_distance", it)
                }
            }
            if (mVehicleCategoriesSelected.isNotEmpty()) {
                setFilter(
                    "cars",
                    "vehicle_category_id",
                    VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.getFilterIdsList(mVehicleCategoriesSelected)
                )
            }
            if (mCarFeaturesSelected.isNotEmpty()) {
                setFilter(
                    "cars",
                    "car_feature_id",
                    VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.getFilterIdsList(mCarFeaturesSelected)
                )
            }
            setFilter("cars", "available", true)
            setPage("size", if (isInitialLoad) "10" else "100")
        }

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
            listOf("parkings"),
            params.export(),
            object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiParking>>(this@StationBasedMapDashboardActivity) {
                // A response with data replaces every parking marker with the new set. The map
                // then fits the parking centers plus the device location without reloading,
                // because setMapInitialRegion passes shouldLoadData as false.
                override fun success(callResponse: GraphitiGenericArrayResponse<GraphitiParking>?) {
                    callResponse?.let {
                        val parkings = it.data
                        if (parkings != null) {
                            clearParkings()
                            mParkingsArray = ArrayList(parkings)
                            parkings.forEach { parking ->
                                setParkingLocationMarker(parking)
                            }
                            if (emptyList<GraphitiParking>() !== parkings) {
                                setMapInitialRegion(parkings.mapNotNull { parking ->
                                    parking.center
                                })
                            }
                            // After a later load, the callout check waits one second, or runs at
                            // once when no parkings came back. The initial load only ends the
                            // progress.
                            if (!isInitialLoad) {
                                showDiscoveryCalloutWithDelay(
                                    if (parkings.isNotEmpty()) DISCOVERY_CALLOUT_SHOW_DELAY else 0L
                                )
                            } else {
                                dismissGlobalProgress()
                            }
                            // The reload time is stored here only for teams whose map shows
                            // parkings, so the minute check and label follow parking loads.
                            if (TeamHelper.featureStationBasedMapShowsParkings()) {
                                setLastReloadDate()
                            }
                        } else {
                            dismissGlobalProgress()
                        }
                    }
                }
            }
        )
    }

    /**
     * Searches the visible region widened by EXPAND_MAP_REGION_BY_DEGREES for up to 20 points of
     * interest and asks for their total count. The callout appears only if some offer belongs to a
     * team other than the selected one, and is hidden otherwise. A failure only dismisses the
     * progress, or signs out an expired session.
     */
    internal fun checkDiscoveryDataAndShowCallout() {
        val params = ParamsForGraphitiCallBuilder()
        val latLngBounds = mGoogleMap?.projection?.visibleRegion?.latLngBounds
        // The expanded region searches slightly beyond the visible map.
        val expandedLatLngBounds = latLngBounds?.expandByDegrees(EXPAND_MAP_REGION_BY_DEGREES)
        val box = BoundingBox().apply {
            neLat = expandedLatLngBounds?.northeast?.latitude?.toFloat()
            neLng = expandedLatLngBounds?.northeast?.longitude?.toFloat()
            swLat = expandedLatLngBounds?.southwest?.latitude?.toFloat()
            swLng = expandedLatLngBounds?.southwest?.longitude?.toFloat()
        }
        // Without a map projection, no bounding box is sent and the request is not limited by
        // area.
        if (box.neLat != null && box.neLng != null && box.swLat != null && box.swLng != null) {
            params.setFilter("bounding_box", null, box.toJSON())
        }
        params.apply {
            setFields("pois", listOf(
                "id",
                "name"
            ))
            setExtraFields("pois", listOf("offers"))
            setPage("size", 20)
            setStats("total", "count")
        }

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"),
            params.export(),
            DiscoveryDataCalloutCallback(this)
        )
    }

    /**
     * Offers without a team id never count. With a null current team, any offer that has a team id
     * counts. For example, with current team 5, offers from [5, null] give false and offers from
     * [5, 7] give true.
     */
    fun hasDifferentTeamOffer(data: List<GraphitiDiscoveryPoi>, currentTeamId: Int?): Boolean {
        return data.any { poi -> poi.offers?.any { offer -> offer.teamId != null && offer.teamId != currentTeamId } == true }
    }

    /**
     * Only one pending callout exists at a time, and any camera move cancels it through the
     * listener set in configureMap. After the delay, fewer than 15 loaded vehicles and parkings in
     * total show the callout directly. If nothing at all was loaded, the discovery service is
     * asked instead. A closed or disabled callout does neither.
     */
    fun showDiscoveryCalloutWithDelay(delayMillis: Long) {
        cancelDiscoveryCalloutDelay()
        // Runs on the main dispatcher, so the view work in showDiscoveryCallout is allowed, and
        // delay suspends without blocking the main thread.
        showDiscoveryCalloutJob = CoroutineScope(Dispatchers.Main).launch {
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            // The counts are read after the delay, so results that arrive during the wait are
            // included.
            if (shouldShowDiscoveryCallout(mVehiclesArray.size + mParkingsArray.size)) {
                if (mVehiclesArray.isEmpty() && mParkingsArray.isEmpty()) {
                    checkDiscoveryDataAndShowCallout()
                } else {
                    showDiscoveryCallout()
                }
            }
        }
    }

    fun cancelDiscoveryCalloutDelay() {
        // Setting the job to null after cancelling it lets later calls tell that nothing is
        // pending.
        showDiscoveryCalloutJob?.cancel()
        showDiscoveryCalloutJob = null
    }

    internal fun showDiscoveryCallout() {
        // The bubble is measured without limits to get its natural width before it is positioned,
        // which also works while it is still GONE.
        discoveryBubbleLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val layoutWidth = discoveryBubbleLayout.measuredWidth
        val arrowWidth = resources.getDimensionPixelSize(R.dimen.arrow_width)
        val location = IntArray(2)
        discoveryIcon.getLocationInWindow(location)
        val displayWidth = resources.displayMetrics.widthPixels
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.material_horizontal_margin)
        // x is the assumed left edge of the bubble: the icon's right edge, pulled left so that the
        // bubble ends one horizontal margin before the display edge. For example, with the icon at
        // 900 px and 100 px wide, a display of 1080 px, a bubble of 600 px and a margin of 48 px,
        // x = min(1000, 432) = 432.
        val x = Math.min(location[0] + discoveryIcon.width, displayWidth - layoutWidth - horizontalMargin)
        // The arrow points at the icon's center, measured from x and shifted by half the arrow
        // width, then kept within [0, bubble width]. Continuing the example with a 20 px arrow:
        // 900 + 50 − 432 − 10 = 508.
        val arrowPosition = Math.max(0.0f, Math.min((location[0] + discoveryIcon.width / 2 - x - arrowWidth / 2).toFloat(), layoutWidth.toFloat()))
        discoveryBubbleLayout.setArrowPosition(arrowPosition)
        // The enter animation plays only when the bubble is not yet visible, so repeated calls
        // only move the arrow.
        if (discoveryBubbleLayout.visibility != View.VISIBLE) {
            val enterAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble_enter)
            discoveryBubbleLayout.startAnimation(enterAnimation)
            discoveryBubbleLayout.visibility = View.VISIBLE
        }
    }

    internal fun hideDiscoveryCallout() {
        // A bubble that is already gone is left alone. Otherwise it stays visible until the exit
        // animation ends, and a second call during the animation starts the animation again.
        if (discoveryBubbleLayout.visibility == View.GONE) {
            return
        }
        val exitAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble_exit)
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                discoveryBubbleLayout.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        discoveryBubbleLayout.startAnimation(exitAnimation)
    }

    internal fun setVehicleLocationMarker(vehicle: GraphitiVehicle) {
        // Vehicles without an id, coordinates or an integer id get no marker.
        vehicle.id ?: return

        val lat = vehicle.locationDetails?.lat
        val lng = vehicle.locationDetails?.lng
        val vehicleId = vehicle.id?.toInt()
        if (lat != null && lng != null && vehicleId != null) {
            val position = LatLng(lat.toDouble(), lng.toDouble())

            // A new marker is tagged with the vehicle and drawn with its type icon and fuel level.
            // An existing marker only moves, so its tag and icon keep the data of the vehicle
            // first seen with that id.
            val marker: Marker?
            val existingMarker = mVehicleMarkersArray[vehicleId]
            if (existingMarker == null) {
                marker = mGoogleMap?.addMarker(MarkerOptions().position(position))
                marker?.tag = vehicle
                mVehicleMarkersArray.put(vehicleId, marker)
                marker?.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        MapHelper.getMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            CustomGraphicsProvider.vehicleSimpleIcon(
                                this,
                                vehicle.vehicleType
                            ),
                            vehicle.fuelLevel?.toFloat()
                        )
                    )
                )
            } else {
                existingMarker.position = position
            }
        }
    }

    internal fun setUnavailableVehicleGroupLocationMarker(vehicle: GraphitiVehicle): Marker? {
        vehicle.id ?: return null
        if (vehicle.available == true) {
            return null
        }
        // The navigational point is preferred. The center is used only when either navigational
        // coordinate is missing, so the two coordinates always come from the same pair.
        var lat = vehicle.locationDetails?.navigationalLat
        var lng = vehicle.locationDetails?.navigationalLng
        if (lat == null || lng == null) {
            lat = vehicle.locationDetails?.centerLat
            lng = vehicle.locationDetails?.centerLng
        }
        val stationId = vehicle.locationDetails?.parkingId
        if (lat != null && lng != null && stationId != null) {
            val position = LatLng(lat.toDouble(), lng.toDouble())
            val marker: Marker?
            val existingMarker = mUnavailableVehicleGroupMarkersArray[stationId]
            if (existingMarker == null) {
                marker = mGoogleMap?.addMarker(MarkerOptions().position(position))
                // The first unavailable vehicle at a parking tags the marker as single. The marker
                // is centered on its point and drawn above markers with the default z-index of 0.
                marker?.tag = UnavailableVehicle(vehicle)

                mUnavailableVehicleGroupMarkersArray.put(stationId, marker)
                marker?.setAnchor(.5f, .5f)
                marker?.setZIndex(1f)
            } else {
                // a second unavailable vehicle at the same parking turns the marker into a group
                val groupVehicle = (existingMarker.tag as? UnavailableVehicle)?.vehicle ?: vehicle
                existingMarker.tag = UnavailableVehiclesGroup(groupVehicle)
                marker = existingMarker
            }

            // The marker itself is passed to the icon provider, so the icon is rebuilt after the
            // tag has changed between single and group.
            marker?.let {
                it.setIcon(BitmapDescriptorFactory.fromBitmap(MapHelper.getCircleMapIconBitmap(
                    this@StationBasedMapDashboardActivity,
                    R.color.colorIcons,
                    R.color.colorLightGray,
                    CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(this, it, false),
                    null,
                    null,
                    false
                )))
            }

            return marker
        }
        return null
    }

    /**
     * Returns the marker that was added or reused, or null without an id or a position. The
     * favorites result selects the returned marker directly.
     */
    private fun setParkingLocationMarker(station: GraphitiParking): Marker? {
        station.id ?: return null

        var lat = station.navigationalPosition?.lat
        var lng = station.navigationalPosition?.lng
        if (lat == null || lng == null) {
            lat = station.center?.lat
            lng = station.center?.lng
        }

        val stationId = station.id
        if (lat != null && lng != null && stationId != null) {
            val position = LatLng(lat.toDouble(), lng.toDouble())

            val marker: Marker?
            val existingMarker = mParkingMarkersArray[stationId]
            if (existingMarker == null) {
                marker = mGoogleMap?.addMarker(MarkerOptions().position(position))
                marker?.tag = station
                mParkingMarkersArray.put(stationId, marker)
                // New markers get the parking sign; the last argument is true when the parking has
                // 0 locatable cars. An existing marker is only moved, so its tag and icon keep the
                // earlier parking data.
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(
                    MapHelper.getMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
                        null,
                        false,
                        32,
                        null,
                        station.locatableCarsCount == 0
                    )
                ))
            } else {
                marker = existingMarker
                marker.setPosition(position)
            }

            return marker
        }

        return null
    }

    internal fun showVehiclesBottomList(vehicles: List<GraphitiVehicle>?) {
        vehicles ?: return
        // The adapter, snap helper and listeners are attached only on the first call. Later calls
        // only swap the entries. Without the recycler view, nothing happens.
        mVehiclesRecyclerView?.let { recyclerView ->
            var adapter = recyclerView.adapter as? StationBasedMapVehiclesAdapter
            if (adapter == null) {
                recyclerView.isNestedScrollingEnabled = false
                PagerSnapHelper().attachToRecyclerView(recyclerView)
                recyclerView.visibility = View.VISIBLE
                adapter =
                    StationBasedMapVehiclesAdapter(this@StationBasedMapDashboardActivity)
                recyclerView.adapter = adapter
                adapter.applyScrollListener(recyclerView, LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL,
                    false))
                adapter.applyEmptyState(recyclerView, mVehiclesEmptyView)
                // A list item's impression selects its map marker. A tap on the item opens the
                // booking flow for that vehicle.
                adapter.setOnItemImpressionListener { vehicle, _ ->
                    selectVehicleMarker(vehicle)
                }
                adapter.setOnItemClickListener { _, vehicle ->
                    onSelectVehicle(vehicle.id?.toInt())
                }
            }
            adapter.setEntries(vehicles)
            adapter.reload(this, false)
            // The bottom padding grows to 198 dp while the list has entries, so camera moves keep
            // markers above the list. It returns to 12 dp for an empty list.
            mGoogleMap?.setPadding(
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(120),
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(if (vehicles.isNotEmpty()) 198 else 12)
            )
        }
    }

    private fun clearVehiclesBottomList() {
        // Before the adapter has been created there is nothing to clear, and the padding is left
        // unchanged.
        val adapter = mVehiclesRecyclerView?.adapter as? StationBasedMapVehiclesAdapter
        adapter?.let {
            it.setEntries(emptyList())
            it.reload(this, false)
            mGoogleMap?.setPadding(PrintHelper.dpToPx(12), PrintHelper.dpToPx(120), PrintHelper.dpToPx(12), PrintHelper.dpToPx(12))
        }
    }

    private fun selectVehicleMarker(vehicle: GraphitiVehicle?) {
        vehicle?.id ?: return

        // Available vehicles select their own marker. Unavailable vehicles select their parking's
        // group marker and also get the parking outline rebuilt from their location details. If
        // the marker is missing, nothing happens.
        if (vehicle.available == true) {
            val marker = mVehicleMarkersArray[vehicle.id!!.toInt()]
            marker?.let {
                // The parking sheet is closed before another marker is selected. Closing it may
                // also clear a selected parking marker through the sheet callback.
                closeSelectedParkingBottomSheet()
                selectMarkerOnMap(it, shouldMoveMapToMarker = true)
            }
        } else {
            val stationId = vehicle.locationDetails?.parkingId
            stationId ?: return
            val marker = mUnavailableVehicleGroupMarkersArray[stationId]
            marker?.let {
                closeSelectedParkingBottomSheet()
                selectMarkerOnMap(it, shouldMoveMapToMarker = true)
                val parking = getGraphitiParkingFromLocation(vehicle.locationDetails)
                parking?.let {
                    drawParkingRegion(parking)
                }
            }
        }
    }

    private fun getGraphitiParkingFromLocation(location: de.torralix.fleetbutler_sdk.models.Location?): GraphitiParking? {
        // Rebuilds only the parking fields needed to draw its region and open the list screen.
        // Address fields and the car count stay unset.
        return if (location == null) {
            null
        } else {
            GraphitiParking().apply {
                id = location.parkingId
                name = location.name
                polygon = location.polygon
                center = de.torralix.fleetbutler_sdk.models.Location().apply {
                    lat = location.centerLat
                    lng = location.centerLng
                }
                radius = location.radius
            }
        }
    }

    private fun selectMarkerOnMap(
        marker: Marker,
        shouldMoveMapToMarker: Boolean = false
    ) {
        // Selecting the marker that is already selected does nothing, not even a camera move.
        if (mLastSelectedMarker == marker) {
            return
        }
        if (shouldMoveMapToMarker) {
            // Centers the marker at the current zoom, or at 18 if the camera position is unknown,
            // in 400 ms.
            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    marker.position,
                    mGoogleMap?.cameraPosition?.zoom ?: 18f
                ),
                400, null
            )
        }
        changeMarkerIconToSelected(marker)
    }

    private fun changeMarkerIconToSelected(marker: Marker?) {
        marker ?: return

        // The previous selection is restored first. This also removes any drawn parking region, so
        // drawParkingRegion must run after this call, never before it.
        removeLastSelectedMarker()

        val tag = marker.tag ?: return

        // Selected vehicles and parkings use the highlighted pin, anchored at its bottom center.
        // Unavailable markers switch to the primary colors and stay centered, and a group also
        // opens its info window.
        if (tag is GraphitiVehicle) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                MapHelper.getMapIconBitmap(
                    this@StationBasedMapDashboardActivity,
                    CustomGraphicsProvider.vehicleSimpleIcon(
                        this,
                        tag.vehicleType
                    ),
                    tag.fuelLevel?.toFloat(),
                    true
                )
            ))
            marker.setAnchor(.5f, 1f)
        } else if (tag is GraphitiParking) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                MapHelper.getMapIconBitmap(
                    this@StationBasedMapDashboardActivity,
                    ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
                    null,
                    true
                )
            ))
            marker.setAnchor(.5f, 1f)
        } else if (tag is UnavailableVehicle || tag is UnavailableVehiclesGroup) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MapHelper.getCircleMapIconBitmap(
                this@StationBasedMapDashboardActivity,
                R.color.colorPrimary,
                R.color.colorIcons,
                CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(this, marker, true),
                null,
                null,
                true
            )))
            marker.setAnchor(.5f, .5f)
            if (tag is UnavailableVehiclesGroup) {
                marker.showInfoWindow()
            }
        }

        // A z-index of 1 draws the selected marker above the markers with the default z-index.
        marker.setZIndex(1f)
        mLastSelectedMarker = marker
    }

    private fun removeLastSelectedMarker() {
        val lastSelectedMarker = mLastSelectedMarker
        if (lastSelectedMarker != null) {
            val tag = lastSelectedMarker.tag
            // Markers without a tag are left as they are and stay recorded as selected. Otherwise
            // the icon is rebuilt with the same arguments that were used when the marker was
            // created.
            if (tag != null) {
                if (tag is GraphitiVehicle) {
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        MapHelper.getMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            CustomGraphicsProvider.vehicleSimpleIcon(
                                this,
                                tag.vehicleType
                            ),
                            tag.fuelLevel?.toFloat()
                        )
                    ))
                } else if (tag is GraphitiParking) {
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        MapHelper.getMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
                            null,
                            false,
                            32,
                            null,
                            tag.locatableCarsCount == 0
                        )
                    ))
                } else if (tag is UnavailableVehicle || tag is UnavailableVehiclesGroup) {
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(MapHelper.getCircleMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        R.color.colorIcons,
                        R.color.colorLightGray,
                        CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(this, lastSelectedMarker, false),
                        null,
                        null,
                        false
                    )))
                    if (tag is UnavailableVehiclesGroup) {
                        lastSelectedMarker.hideInfoWindow()
                    }
                }
                // Every restored marker is given a centered anchor and a z-index of 0. The
                // selection is then cleared and any drawn parking region is removed.
                lastSelectedMarker.setAnchor(.5f, .5f)
                lastSelectedMarker.setZIndex(0f)
                mLastSelectedMarker = null
                removeParkingRegion()
            }
        }
    }

    internal fun removeParkingRegion() {
        // Only a Polygon or a Circle can be stored, and either one is removed from the map before
        // the field is cleared.
        val selectedParkingRegion = mSelectedParkingRegion
        if (selectedParkingRegion != null) {
            if (selectedParkingRegion is Polygon) {
                selectedParkingRegion.remove()
            } else if (selectedParkingRegion is Circle) {
                selectedParkingRegion.remove()
            }
        }
        mSelectedParkingRegion = null
    }

    internal fun setMapInitialRegion(
        locations: List<de.torralix.fleetbutler_sdk.models.Location?>?,
        callback: GoogleMap.CancelableCallback? = null
    ) {
        // A null list only cancels the callback. A list whose locations all lack coordinates still
        // fits the device location, when there is one.
        if (locations == null) {
            callback?.onCancel()
            return
        }
        var hasValidLatLng = false
        val boundsBuilder = LatLngBounds.Builder()

        // Each coordinate falls back independently: plain, then navigational, then center. For
        // example, a location with only lat and centerLng set contributes (lat, centerLng).
        locations.forEach { location ->
            val lat = location?.lat
                ?: location?.navigationalLat
                ?: location?.centerLat
            val lng = location?.lng
                ?: location?.navigationalLng
                ?: location?.centerLng

            if (lat != null && lng != null) {
                boundsBuilder.include(LatLng(lat.toDouble(), lng.toDouble()))
                hasValidLatLng = true
            }
        }

        // The device location is always included when known, so the fit keeps the user in view
        // next to the results.
        mLastKnownLocation?.let { lastKnownLocation ->
            boundsBuilder.include(
                LatLng(
                    lastKnownLocation.latitude,
                    lastKnownLocation.longitude
                )
            )
            hasValidLatLng = true
        }
        // Only the camera moves. No data is reloaded, because shouldLoadData is false.
        if (hasValidLatLng) {
            moveMapToBounds(boundsBuilder.build(), false, false, callback)
        } else {
            callback?.onCancel()
        }
    }

    internal fun setSearchAgainVisibilityState(isVisible: Boolean) {
        if (isVisible) {
            mSearchAgainButton?.visibility = View.VISIBLE
            // Showing the button makes it visible and then scales it back to full width over 150
            // ms, after hiding has left it at zero width.
            ViewAnimator.animate(mSearchAgainButton)
                .scaleX(1f)
                .accelerate()
                .duration(150)
                .start()
        } else {
            // Hiding the button scales it to zero width in 1 ms and sets it to GONE when the
            // animation stops.
            ViewAnimator.animate(mSearchAgainButton)
                .scaleX(0F)
                .duration(1)
                .start()
                .onStop {
                    mSearchAgainButton?.visibility = View.GONE
                }
        }
        // Every call also refreshes the "last reload" label, which is why the per-minute timer
        // goes through this method.
        mLastReloadDate?.let { reloadDate ->
            findViewById<TextView>(R.id.last_reload_title)?.text =
                PrintHelper.getLastReloadTimeString(this, reloadDate)
        }
    }

    /**
     * The defaults read mFrom and mUntil at the time of the call. When either one is null, the
     * timeframe view keeps its previous text and visibility.
     */
    private fun setSearchBarText(from: Calendar? = mFrom, until: Calendar? = mUntil) {
        val timeFrameView = findViewById<TextView>(R.id.search_timeframe)
        if (from != null && until != null) {
            timeFrameView?.visibility = View.VISIBLE
            timeFrameView?.text = String.format(
                Locale.getDefault(),
                "%s - %s",
                PrintHelper.getShortDateTimeString(from),
                PrintHelper.getShortDateTimeString(until)
            )
        }
        val moreInfoView = findViewById<TextView>(R.id.search_more_info)
        val stringBuilder = StringBuilder()
        // The scope word appears only when the team allows both private and commercial bookings.
        // For example, private scope with 120 km shows the scope text followed by ", 120 km".
        if (TeamHelper.featurePrivateBookings() && TeamHelper.featureCommercialBookings()) {
            stringBuilder.append(getString(if (mIsPrivate) R.string.booking_scope_private else R.string.booking_scope_commercial))
        }
        if (mPlannedDistance != null && mPlannedDistance != 0) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(", ")
            }
            stringBuilder.append(
                String.format(
                    Locale.getDefault(),
                    "%d km",
                    mPlannedDistance
                )
            )
        }
        if (stringBuilder.isNotEmpty()) {
            moreInfoView?.visibility = View.VISIBLE
            moreInfoView?.text = stringBuilder.toString()
        } else {
            moreInfoView?.visibility = View.GONE
        }
    }

    private fun setSuitableFilterIcon() {
        // The badge shows whenever at least one category or one feature filter is selected.
        findViewById<View>(R.id.filter_badge).visibility =
            if (isFilterApplied()) View.VISIBLE else View.GONE
    }

    private fun drawParkingRegion(parking: GraphitiParking) {
        // Any earlier region is removed first. A polygon is preferred; a circle is drawn only when
        // the parking has no polygon but has both center coordinates and a radius.
        removeParkingRegion()
        val polygon = parking.polygon
        if (polygon != null) {
            val polygonOptions = PolygonOptions()
            // Points that lack a coordinate are skipped, and the remaining points keep their
            // order.
            polygon.forEach { location ->
                val lat = location.lat
                val lng = location.lng
                if (lat != null && lng != null) {
                    polygonOptions.add(LatLng(lat.toDouble(), lng.toDouble()))
                }
            }
            polygonOptions.strokeWidth(4f)
                .strokeColor(ContextCompat.getColor(this, R.color.colorGreen))
                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaGreen))
            // The camera fits the polygon within the display. The height variant used here differs
            // from the one used for the width.
            mSelectedParkingRegion = mGoogleMap?.addPolygon(polygonOptions)
            MapHelper.moveMapToPolygon(
                this,
                mSelectedParkingRegion as Polygon,
                mGoogleMap,
                true,
                PrintHelper.getDisplayWidth(this, false),
                PrintHelper.getDisplayHeight(this, true),
                PrintHelper.dpToPx(16)
            )
        } else if (parking.center?.lat != null && parking.center?.lng != null && parking.radius != null) {
            val latLng = LatLng(parking.center!!.lat!!.toDouble(), parking.center!!.lng!!.toDouble())
            val circleOptions = CircleOptions()
                .center(latLng)
                .radius(parking.radius!!.toDouble())
                .strokeWidth(4f)
                .strokeColor(ContextCompat.getColor(this, R.color.colorGreen))
                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaGreen))
            // The camera centers on the circle at a zoom level derived from its radius, in 400 ms.
            mSelectedParkingRegion = mGoogleMap?.addCircle(circleOptions)
            val circleCenter = circleOptions.center
            if (circleCenter != null && mGoogleMap != null) {
                mGoogleMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        circleCenter,
                        MapHelper.getZoomLevelFromCircle(
                            mSelectedParkingRegion as Circle,
                            false
                        )
                    ),
                    400, null
                )
            }
        }
    }

    private fun onSelectVehicle(vehicleId: Int?) {
        vehicleId ?: return
        // The progress indicator stays up until the vehicle request in showCreateBooking succeeds.
        showGlobalProgress()
        showCreateBooking(vehicleId)
    }

    internal fun onMarkerClicked(marker: Marker): Boolean {
        // Returns true only for parkings. That consumes the click, so the map does not run its
        // default marker behavior. Vehicle and unavailable markers return false, and their
        // selection follows the vehicle list.
        val tag: Any? = marker.tag
        if (tag != null) {
            if (tag is GraphitiVehicle) {
                selectVehicleOnBottomList(tag)
            } else if (tag is GraphitiParking) {
                selectParkingMarker(marker)
                return true
            } else if (tag is UnavailableVehiclesGroup) {
                selectVehicleOnBottomList(tag.vehicle)
            } else if (tag is UnavailableVehicle) {
                selectVehicleOnBottomList(tag.vehicle)
            }
        }
        return false
    }

    private fun selectVehicleOnBottomList(vehicle: GraphitiVehicle) {
        // The vehicle's index is looked up by id among the adapter entries. A vehicle that is not
        // in the list changes nothing.
        var index = -1
        val adapter = mVehiclesRecyclerView?.adapter as? StationBasedMapVehiclesAdapter
        if (adapter != null) {
            val entries = adapter.entries
            if (entries != null) {
                for (i in entries.indices) {
                    if (entries[i].id == vehicle.id) {
                        index = i
                        break
                    }
                }
                if (index == -1) {
                    return
                }
                // When the item is not already the first fully visible one, the list scrolls to
                // it, and selection is left to the impression listener set in
                // showVehiclesBottomList. Otherwise the marker is selected directly, because no
                // scroll will happen.
                val firstVisibleIndex =
                    (mVehiclesRecyclerView?.layoutManager as? LinearLayoutManager)
                        ?.findFirstCompletelyVisibleItemPosition()
                if (firstVisibleIndex == null || firstVisibleIndex != index) {
                    mVehiclesRecyclerView?.smoothScrollToPosition(index)
                } else {
                    selectVehicleMarker(vehicle)
                }
            }
        }
    }

    private fun selectParkingMarker(marker: Marker?) {
        marker ?: return
        val tag = marker.tag
        // Only markers tagged with a parking are handled. Selecting comes before drawing the
        // region, because selecting removes any previous region.
        val parking = if (tag is GraphitiParking) tag else null
        parking ?: return
        selectMarkerOnMap(marker, false)
        drawParkingRegion(parking)
        onShowSelectedParkingBottomSheet(parking)
    }

    private fun onShowSelectedParkingBottomSheet(parking: GraphitiParking) {
        // The sheet opens collapsed. Text views are hidden first and shown again only when the
        // parking has the matching data, so text from a previously shown parking never remains.
        mSelectedParkingBottomSheetBehavior?.state =
            BottomSheetBehavior.STATE_COLLAPSED
        val viewParent = mSelectedParkingBottomSheetLayout
        val closeView = viewParent?.findViewById<View>(R.id.close)
        val nameView = viewParent?.findViewById<TextView>(R.id.parking_name)
        val addressTextView = viewParent?.findViewById<TextView>(R.id.parking_address)
        val radiusTextView = viewParent?.findViewById<TextView>(R.id.parking_radius)
        val distanceTextView = viewParent?.findViewById<TextView>(R.id.distance)
        val showVehiclesButton = viewParent?.findViewById<Button>(R.id.show_vehicles_action)
        val parkingAddressLayoutView = viewParent?.findViewById<View>(R.id.parking_address_layout)
        val favoritesActionView = viewParent?.findViewById<View>(R.id.favorites_action)
        val favoritesIconView = favoritesActionView?.findViewById<ImageView>(R.id.icon)
        val favoritesTitleView = favoritesActionView?.findViewById<TextView>(R.id.title)

        nameView?.visibility = View.GONE
        addressTextView?.visibility = View.GONE
        radiusTextView?.visibility = View.GONE
        distanceTextView?.visibility = View.GONE

        val team = Api.getInstance().selectedTeam
        val teamId = team?.id
        val stationId = parking.id
        // The star reflects the favorite stored for the selected team. Without a team or a parking
        // id it shows as not favorite, and taps do nothing.
        val isFavoriteOfTeam =
            if (teamId != null && stationId != null) FavoritesHelper.isStationSelectedAsFavorite(
                this,
                teamId,
                stationId
            ) else false
        favoritesActionView?.isClickable = true
        favoritesActionView?.addBackgroundRipple()
        favoritesIconView?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (isFavoriteOfTeam) R.drawable.ic_star_filled else R.drawable.ic_star_outlined
            )
        )
        favoritesIconView?.imageTintList =
            ContextCompat.getColorStateList(this, R.color.colorAccentDark)
        favoritesTitleView?.text = getString(
            if (isFavoriteOfTeam) R.string.station_details_added_to_favorite else R.string.station_details_add_to_favorite
        )
        favoritesTitleView?.setTextColor(ContextCompat.getColor(this, R.color.colorAccentDark))
        // Each tap reads the stored state again before toggling it, so the button stays correct
        // after several taps.
        favoritesActionView?.setOnClickListener {
            if (teamId != null && stationId != null) {
                if (FavoritesHelper.isStationSelectedAsFavorite(
                        this,
                        teamId,
                        stationId
                    )
                ) {
                    FavoritesHelper.removeFavoriteStation(this, teamId, stationId)
                    favoritesIconView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_star_outlined
                        )
                    )
                    favoritesTitleView?.text = getString(R.string.station_details_add_to_favorite)
                } else {
                    FavoritesHelper.addFavoriteStation(this, teamId, stationId)
                    favoritesIconView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_star_filled
                        )
                    )
                    favoritesTitleView?.text =
                        getString(R.string.station_details_added_to_favorite)
                }
            }
        }

        closeView?.setOnClickListener {
            closeSelectedParkingBottomSheet()
        }
        if (parking.name != null) {
            nameView?.visibility = View.VISIBLE
            nameView?.text = parking.name
        }
        val addressLine1 =
            PrintHelper.getAddressLine1(parking.street, parking.streetNumber)
        if (addressLine1 != null) {
            addressTextView?.visibility = View.VISIBLE
            addressTextView?.text = addressLine1
        }
        // When both address lines exist, they are joined on two lines. When only one exists, it is
        // shown alone.
        val addressLine2 = PrintHelper.getAddressLine2(parking.zipcode, parking.town)
        if (addressLine2 != null) {
            addressTextView?.visibility = View.VISIBLE
            if (addressLine1 != null) {
                addressTextView?.text = String.format(
                    Locale.getDefault(),
                    "%s\n%s",
                    addressLine1,
                    addressLine2
                )
            } else {
                addressTextView?.text = addressLine2
            }
        }
        // The radius is shown as a whole number of metres or units, cut off by toInt rather than
        // rounded.
        parking.radius?.let { radius ->
            radiusTextView?.visibility = View.VISIBLE
            radiusTextView?.text = getString(R.string.parking_details_parking_radius_text, radius.toInt())
        }
        // Navigation targets the navigational position and falls back to the center.
        parkingAddressLayoutView?.setOnClickListener {
            MapHelper.openGoogleMapsIntent(
                this,
                MapHelper.getMapLatLngFromSDKLocation(
                    parking.navigationalPosition ?: parking.center
                ),
                parking.name
            )
        }

        // The generic label stays when the count is unknown. Otherwise the label has separate
        // wording for 0, for 1 and for several cars, and the several-cars wording includes the
        // number.
        showVehiclesButton?.text = getString(R.string.parking_details_show_vehicles_button_title)
        parking.locatableCarsCount?.let { locatableCarsCount ->
            when (locatableCarsCount) {
                0 -> showVehiclesButton?.text = getString(R.string.parking_details_no_vehicles_button_title)
                1 -> showVehiclesButton?.text = getString(R.string.parking_details_show_one_vehicle_button_title)
                else -> showVehiclesButton?.text = getString(R.string.parking_details_show_multiple_vehicles_button_title, locatableCarsCount)
            }
        }
        showVehiclesButton?.setOnClickListener {
            showParkingVehicles(parking)
        }
    }

    private fun closeSelectedParkingBottomSheet(): Boolean {
        // Returns true only when the sheet was open, collapsed or expanded, and has now been
        // hidden. Callers such as onMapClickListener use the result to decide whether to clear the
        // selection.
        if (mSelectedParkingBottomSheetBehavior != null && !mSelectedParkingBottomSheetBehavior!!.isHideable) {
            return false
        }
        if (mSelectedParkingBottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED
            && mSelectedParkingBottomSheetBehavior?.state != BottomSheetBehavior.STATE_COLLAPSED)
        {
            return false
        }
        mSelectedParkingBottomSheetBehavior?.setHidden()
        return true
    }

    private fun getSelectedParkingBottomSheetCallback(): BottomSheetBehavior.BottomSheetCallback {
        return object : BottomSheetBehavior.BottomSheetCallback() {
            /**
             * A hidden sheet clears the selection only when the selected marker is a parking, so
             * vehicle selections survive the sheet closing.
             */
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (mLastSelectedMarker?.tag is GraphitiParking) {
                        removeLastSelectedMarker()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
    }

    private fun onCameraIdleListener() {
        // A camera move made by the user shows the "search again" button; a move made by the code
        // does not. The flag is then cleared for the next idle.
        setSearchAgainVisibilityState(!mIsAutoMovement)
        mIsAutoMovement = false
        // The callout check here runs without a count, so only the closed, disabled and supported
        // conditions apply before the delayed check.
        if (shouldShowDiscoveryCallout()) {
            showDiscoveryCalloutWithDelay(DISCOVERY_CALLOUT_SHOW_DELAY)
        }
    }

    private fun onMapClickListener() {
        // A tap on the empty map clears the selection when it closed the parking sheet or when an
        // unavailable marker was selected. A selected available vehicle stays selected.
        if (closeSelectedParkingBottomSheet() ||
            lastSelectedMarkerIsUnavailableVehicleMarker()
        ) {
            removeLastSelectedMarker()
        }
    }

    private fun lastSelectedMarkerIsUnavailableVehicleMarker(): Boolean {
        return mLastSelectedMarker?.tag is UnavailableVehiclesGroup
                || mLastSelectedMarker?.tag is UnavailableVehicle
    }

    internal fun showCreateBooking(vehicleId: Int?) {
        if (vehicleId != null) {
            // The default range is built the same way as in the loaders. Unavailable cars and the
            // next free slot are requested, so the booking screen can also open for a car that is
            // busy now.
            var from = Calendar.getInstance()
            var until: Calendar =
                CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
            mFrom?.let { from = it }
            mUntil?.let { until = it }
            val getCarParams = Api.ParamsForGetCarBuilder().apply {
                setIsPrivate(mIsPrivate)
                setIncludeUnavailableCars(true)
                setIncludeNextAvailableSlot(true)
                setFrom(from)
                setUntil(until)
            }
            Api.getInstance().getCar(
                this@StationBasedMapDashboardActivity, vehicleId,
                getCarParams,
                object : GraphitiBasicCallback<GraphitiVehicle?>(this@StationBasedMapDashboardActivity) {
                    // The progress ends on success. The booking screen opens only when a vehicle
                    // came back, using the same range and scope that were queried.
                    override fun success(callResponse: GraphitiVehicle?) {
                        dismissGlobalProgress()
                        callResponse?.let {
                            openCreateBooking(callResponse, from, until, mIsPrivate, getCarParams)
                        }
                    }
                }
            )
        }
    }

    private fun onSearchClicked() {
        // The current or default range, scope, distance, place and filters are passed to the
        // search options screen.
        var from = Calendar.getInstance()
        var until: Calendar =
            CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
        if (mFrom != null) {
            from = mFrom!!
        }
        if (mUntil != null) {
            until = mUntil!!
        }
        val intent = Intent(this, SearchOptionsActivity::class.java)
        intent.putExtra("ARGUMENT_FROM_DATE", from)
        intent.putExtra("ARGUMENT_UNTIL_DATE", until)
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
        intent.putExtra("ARGUMENT_COMMERCIAL_ALLOWED", TeamHelper.featureCommercialBookings())
        intent.putExtra("ARGUMENT_PRIVATE_ALLOWED", TeamHelper.featurePrivateBookings())
        intent.putExtra("ARGUMENT_PLANNED_DISTANCE", mPlannedDistance)
        intent.putExtra("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION", mLastKnownLocation)
        intent.putExtra("ARGUMENT_CUSTOM_LOCATION", mFilteredPlace)
        intent.putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", mIsIncludingUnavailableCars)
        intent.putExtra("ARGUMENT_OPENED_FROM_MAP", true)
        searchOptionsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * Launchers are registered as property initializers, because registerForActivityResult must be
     * called before the activity is started. A result without data is ignored.
     */
    private val searchOptionsActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val intent = result.data
        if (intent != null) {
            refreshWithSearchOptions(intent)
        }
    }

    private fun onShowVehicleFilterSettingsClicked() {
        val intent = Intent(this, VehicleFilterSettingsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_VEHICLE_CATEGORIES_SELECTED",
            mVehicleCategoriesSelected
        )
        intent.putParcelableArrayListExtra(
            "ARGUMENT_CAR_FEATURES_SELECTED",
            mCarFeaturesSelected
        )
        // Reorders an existing filter screen to the front instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        vehicleFilterSettingsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private val vehicleFilterSettingsActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val intent = result.data
        if (intent != null) {
            refreshWithFilterSettings(intent)
        }
    }

    /**
     * The list screen always includes unavailable cars. The time range counts as chosen by the
     * user only when both mFrom and mUntil are set.
     */
    private fun onShowListView(parking: GraphitiParking? = null, showOnlyUnavailableVehicles: Boolean = false) {
        var from = Calendar.getInstance()
        var until: Calendar =
            CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
        mFrom?.let { from = it }
        mUntil?.let { until = it }
        from.removeSeconds()
        until.removeSeconds()
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("ARGUMENT_FROM", from)
        intent.putExtra("ARGUMENT_UNTIL", until)
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
        intent.putExtra("ARGUMENT_PLANNED_DISTANCE", mPlannedDistance)
        intent.putExtra("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION", mLastKnownLocation)
        intent.putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", true)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_VEHICLE_CATEGORIES_SELECTED",
            mVehicleCategoriesSelected
        )
        intent.putParcelableArrayListExtra(
            "ARGUMENT_CAR_FEATURES_SELECTED",
            mCarFeaturesSelected
        )
        intent.putExtra("ARGUMENT_CUSTOM_LOCATION", mFilteredPlace)
        intent.putExtra("ARGUMENT_IS_USER_SELECTED_TIME_RANGE", mFrom != null && mUntil != null)
        // A parking limits the list to that parking. The unavailable-only flag is sent only when
        // requested, as it is from a group's info window.
        parking?.let {
            intent.putExtra("ARGUMENT_PARKING", it)
        }
        if (showOnlyUnavailableVehicles) {
            intent.putExtra("ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS", true)
        }
        intent.putExtra("ARGUMENT_OPENED_FROM_MAP", true)
        searchActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showFavorites() {
        val intent = Intent(this, FavoritesActivity::class.java)
        favoritesActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * The list screen can change both the search fields and the filters, so both are read back
     * before the view updates.
     */
    private val searchActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (data != null) {
            refreshWithOptions(data)
        }
    }

    private val favoritesActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            if (data != null) {
                val station = data.getParcelableExtra<GraphitiParking>("ARGUMENT_STATION")
                if (station != null) {
                    selectParkingMarker(setParkingLocationMarker(station))
                }
            }
        }
    }

    private fun showParkingVehicles(parking: GraphitiParking) {
        onShowListView(parking)
    }

    private fun updateMessagesBadge(badgeNumber: Int) {
        // The badge frame is hidden at 0. The count text is set either way.
        findViewById<View>(R.id.messages_badge_frame).visibility =
            if (badgeNumber > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.messages_badge).text =
            String.format(Locale.getDefault(), "%d", badgeNumber)
    }

    /**
     * Activity state lifecycle
     */
    override fun onResume() {
        // Every resume refreshes notifications and the current booking, and offers the "search
        // again" button, since data may be stale after the pause.
        super.onResume()
        animateFriendsReferralButton()
        mMapView?.onResume()
        checkAppUserNotifications()
        updateCurrentBooking(false)
        setSearchAgainVisibilityState(true)
        scheduleRefreshingLastReloadString()
    }

    /**
     * Main-thread handler for the once-a-minute check. onPause and onDestroy remove its pending
     * posts.
     */
    private val mUpdateLastReloadStringHandler = Handler(Looper.getMainLooper())
    private val mUpdateLastReloadStringInterval = 60 * 1000L
    private fun scheduleRefreshingLastReloadString() {
        // Pending posts are removed first, so repeated resumes never leave two loops running.
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        mUpdateLastReloadStringHandler.postDelayed(mUpdateLastReloadStringRunnable, mUpdateLastReloadStringInterval)
    }

    private fun refreshingLastReloadString() {
        // Once the last reload is at least one minute old, the "search again" button is shown.
        // Before any reload has been recorded, nothing happens.
        mLastReloadDate?.let { reloadDate ->
            if (CalendarHelper.getDifferenceInMinutes(reloadDate, Calendar.getInstance()) >= 1) {
                setSearchAgainVisibilityState(true)
            }
        }
    }

    private val mUpdateLastReloadStringRunnable = object: Runnable {
        override fun run() {
            refreshingLastReloadString()
            // The runnable posts itself again every 60 seconds until its callbacks are removed.
            mUpdateLastReloadStringHandler.postDelayed(this, mUpdateLastReloadStringInterval)
        }
    }

    override fun onPause() {
        super.onPause()
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        // The minute loop stops while the activity is paused, and onResume starts it again.
        mMapView?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        // A NullPointerException from MapView.onDestroy is logged and ignored, so super.onDestroy
        // still runs.
        try {
            mMapView?.onDestroy()
        } catch (e: NullPointerException) {
            Log.e(this.javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", e)
        }
        super.onDestroy()
    }

    override fun onStop() {
        // The MapView is stopped before the activity and started after it, mirroring the calls in
        // onStop and onStart.
        mMapView?.onStop()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    private fun readOneTimeCurrentLocation(locationCallback: LocationManagerHelper.LocationCallback) {
        // A location that the helper returns at once is stored immediately. Updates that arrive
        // later go through the callback.
        val ownLocation = LocationManagerHelper.requestSingleUpdate(this, locationCallback)
        ownLocation?.let { mLastKnownLocation = it }
    }

    private fun onLocationListener(): LocationManagerHelper.LocationCallback {
        return object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(receivedLocation: de.torralix.fleetbutler_sdk.models.Location?) {
                // A new location replaces the stored one. Failures and timeouts keep the previous
                // location.
                mLastKnownLocation = LocationManagerHelper.getAndroidLocationFromSdkLocation(receivedLocation)
            }

            override fun onReadLocationFailed() {}
            override fun onReadLocationTimeout() {}
        }
    }

    /**
     * Callbacks from base activity
     */
    override fun onReceivedAppUserNotifications(appUserNotifications: List<AppUserNotification>) {
        // The badge shows the count the helper derives from the notifications. An empty result
        // clears it to 0.
        updateMessagesBadge(UserNotificationsHelper.getNotificationBadgeNumber(appUserNotifications))
    }

    override fun onReceivedEmptyAppUserNotifications() {
        updateMessagesBadge(0)
    }

    override fun onAppLinksHandlingStarted() {
        showGlobalProgress()
    }

    override fun onAppLinksHandlingFinished() {
        dismissGlobalProgress()
    }

    override fun onLocationPermissionGranted() {
        super.onLocationPermissionGranted()
        // With permission granted, the map is rebuilt, so configureMap now takes the path that
        // uses the location.
        reloadMap()
    }

    override fun onLocationPermissionDenied() {
        super.onLocationPermissionDenied()
        // Without permission the map is still marked configured, so the initial load runs without
        // a device location.
        mIsMapConfigured = true
        refreshAll(true)
    }

    override fun getToolbar(): Toolbar {
        return findViewById<View>(R.id.toolbar) as Toolbar
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "station_based_map_dashboard")
    }

    override fun overridePendingTransitionExit() {
        // no animation
    }

    override fun setRefreshing(isRefreshing: Boolean) {
    }

    override fun onTeamSelectedForStaticLink(
        selectedTeam: Team,
        staticLink: Uri?
    ) {
        // For teams that use the station based map, when no link is pending, this screen resets
        // and reloads itself. Otherwise RoutingActivity takes over, with the link when there is
        // one, and this screen finishes.
        if (TeamHelper.featureStationBasedMap() && staticLink == null) {
            setDefaultParams()
            reloadMap()
            handleFriendsReferralVisibility()
            updateCurrentBooking(false)
            checkAppUserNotifications()
            updateBottomBar()
        } else {
            val mainActivityIntent =
                Intent(this@StationBasedMapDashboardActivity, RoutingActivity::class.java)
            if (staticLink != null) {
                mainActivityIntent.putExtra("ARGUMENT_STATIC_LINK", staticLink)
            }
            startActivity(mainActivityIntent)
            finish()
        }
    }

    override fun onTeamSelected(selectedTeam: Team?) {
        super.onTeamSelected(selectedTeam)
        // The flags are cleared before the reload, so the next refreshAll fetches the new team's
        // flags first.
        mTeamFlags = null
        selectedTeam?.let { onTeamSelectedForStaticLink(it, null) }
    }

    private fun isFilterApplied(): Boolean {
        return mVehicleCategoriesSelected.isNotEmpty() || mCarFeaturesSelected.isNotEmpty()
    }

    override fun showGlobalProgress(): Boolean {
        // The "search again" button is hidden only when the base class reports that it actually
        // changed the progress state.
        val progressDisplayed = super.showGlobalProgress()
        if (progressDisplayed) {
            setSearchAgainVisibilityState(false)
            return true
        }
        return false
    }

    override fun dismissGlobalProgress(): Boolean {
        val progressDismissed = super.dismissGlobalProgress()
        if (progressDismissed) {
            setSearchAgainVisibilityState(false)
            return true
        }
        return false
    }

    private fun refreshWithSearchOptions(intent: Intent) {
        // Search options change only the search fields; the filter settings change only the
        // filters. The list screen result updates both.
        setSelectedSearchArguments(intent)
        updateUI(intent)
    }

    private fun refreshWithFilterSettings(intent: Intent) {
        setSelectedFilterArguments(intent)
        updateUI(intent)
    }

    private fun refreshWithOptions(intent: Intent) {
        setSelectedSearchArguments(intent)
        setSelectedFilterArguments(intent)
        updateUI(intent)
    }

    private fun setSelectedSearchArguments(intent: Intent) {
        // Missing extras give null times, which means the default range, the team's default scope,
        // and distance 0, which means no distance filter.
        mFrom = intent.getSerializableExtra("ARGUMENT_FROM") as Calendar?
        mUntil = intent.getSerializableExtra("ARGUMENT_UNTIL") as Calendar?
        mIsPrivate = intent.getBooleanExtra(
            "ARGUMENT_IS_PRIVATE",
            TeamHelper.isDefaultModePrivate()
        )
        mPlannedDistance = intent.getIntExtra(
            "ARGUMENT_PLANNED_DISTANCE", 0
        )
        mFilteredPlace = intent.getParcelableExtra("ARGUMENT_CUSTOM_LOCATION")
        mIsIncludingUnavailableCars = intent.getBooleanExtra(
            "ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false
        )
    }

    private fun setSelectedFilterArguments(intent: Intent) {
        // Missing lists become empty lists, which clears the filter badge and drops those filters
        // from the next request.
        mVehicleCategoriesSelected = intent.getParcelableArrayListExtra<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>(
            "ARGUMENT_VEHICLE_CATEGORIES_SELECTED"
        ) ?: arrayListOf()
        mCarFeaturesSelected = intent.getParcelableArrayListExtra<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>(
            "ARGUMENT_CAR_FEATURES_SELECTED"
        ) ?: arrayListOf()
    }

    private fun updateUI(intent: Intent) {
        // Without the "criteria changed" extra a change is assumed. A filtered place moves the map
        // there before reloading; otherwise the visible region is refreshed as it is.
        if (intent.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", true)) {
            val placeLatLng = mFilteredPlace?.latLng
            if (placeLatLng != null) {
                moveMapToLatLng(placeLatLng)
            } else {
                refreshAll()
            }
        }
        // The badge and search bar are redrawn even when no reload happens.
        setSuitableFilterIcon()
        setSearchBarText()
    }

    private fun shouldOnlyShowParkings(): Boolean {
        // True only for teams that show parkings but not vehicles. Only then does the parking
        // loader show progress.
        return TeamHelper.featureStationBasedMapShowsParkings()
                && !TeamHelper.featureStationBasedMapShowsVehicles()
    }

    internal fun setLastReloadDate() {
        // Stored as the current time. The "last reload" label and the minute check read it.
        mLastReloadDate = Calendar.getInstance()
    }

    companion object {
        /**
         * Span in metres of the region around the device location that configureMap fits before
         * the initial load.
         */
        private const val DEFAULT_REGION_SPAN_METERS = 1000.0

        /**
         * Delay in milliseconds before the callout check, and the count of loaded vehicles and
         * parkings at or above which the callout is not shown.
         */
        private const val DISCOVERY_CALLOUT_SHOW_DELAY = 1000L
        private const val DISCOVERY_CALLOUT_MIN_VEHICLES_TO_SHOW = 15
        private const val EXPAND_MAP_REGION_BY_DEGREES = 0.001
    }
}
