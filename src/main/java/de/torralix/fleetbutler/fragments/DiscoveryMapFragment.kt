/*
 * Drives a MapView through the fragment lifecycle. Once getMapAsync delivers the map, it places
 * the camera from the arguments or a default region and checks the location permission. Each time
 * the camera comes to rest, the visible bounds go as a bounding-box filter to the discovery pois
 * request, and a successful answer replaces every marker. The marker-to-POI map is the state
 * shared between drawing and tapping: showPois fills it, and the marker listener reads it to fill
 * the sheet.
 */
package de.torralix.fleetbutler.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiOfferFeeType
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiOfferRestrictionType
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

/**
 * Map of the sharing offers (discovery points of interest) in the visible region, reloaded
 * whenever the camera comes to rest. Points offered by one of the user's teams have their own
 * colour; a tapped point shows its offers in a sheet.
 */
class DiscoveryMapFragment : Fragment() {

    /**
     * Null until getMapAsync delivers the map, so each method that touches it returns early or
     * uses a safe call while it is null.
     */
    internal var mGoogleMap: GoogleMap? = null
    /**
     * Rebuilt from scratch on each load, in step with the markers on the map, so a tapped marker
     * can be traced back to its POI.
     */
    internal val mPoisByMarker = HashMap<Marker, GraphitiDiscoveryPoi>()
    private lateinit var mMapView: MapView
    /**
     * Set in onCreateView, so onBackPressed must not be called before the view exists.
     */
    private lateinit var mSheetBehavior: BottomSheetBehavior<View>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_discovery_map, container, false)
        mMapView = view.findViewById(R.id.map)
        // MapView needs its lifecycle forwarded by hand: onCreate here, then onResume, onPause and
        // onDestroy in the matching fragment callbacks.
        mMapView.onCreate(savedInstanceState)
        mSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.poi_sheet))
        mSheetBehavior.setHidden()
        mMapView.getMapAsync { map -> onMapReady(map) }
        return view
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mMapView.onDestroy()
        super.onDestroyView()
    }

    private fun onMapReady(map: GoogleMap) {
        mGoogleMap = map
        // The first moveCamera below also ends with the camera at rest, which triggers the first
        // load; after that every pan or zoom reloads.
        map.setOnCameraIdleListener { loadPois() }
        map.setOnMarkerClickListener { marker ->
            mPoisByMarker[marker]?.let { showPoi(it) }
            // Returning true consumes the tap, so the map neither opens its own info window nor
            // recentres; a marker with no POI entry does nothing.
            true
        }
        map.setOnMapClickListener { mSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN }

        val arguments = requireArguments()
        val cameraPosition = arguments.getParcelable<LatLng>(ARGUMENT_CAMERA_POSITION)
        val zoom = arguments.getFloat(ARGUMENT_ZOOM)
        // newInstance stores 0 when no zoom is given, so a missing position or a zoom of 0 frames
        // the default bounds, with no padding, instead.
        if (cameraPosition != null && zoom > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, zoom))
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(MapHelper.getDefaultMapBound(requireContext()), 0))
        }

        // Without the permission, the host is asked to request it if it is a
        // DiscoveryDashboardActivity; loading does not wait for the answer.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted()
        } else {
            (activity as? DiscoveryDashboardActivity)?.checkForLocationPermission()
        }
    }

    /**
     * Shows the device location and moves the camera there, when the device knows it.
     */
    fun onLocationPermissionGranted() {
        val map = mGoogleMap ?: return
        map.isMyLocationEnabled = true
        // With no last known location, the location layer stays on but the camera stays where it
        // is.
        val location = LocationManagerHelper.getLastKnownLocation(requireContext()) ?: return
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), DEVICE_LOCATION_ZOOM))
    }

    /**
     * The map stays on its region and goes on loading without the device location.
     */
    fun onLocationPermissionDenied() {
        mGoogleMap?.isMyLocationEnabled = false
    }

    /**
     * Closes an open offer sheet; false when none was open.
     */
    fun onBackPressed(): Boolean {
        if (mSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            mSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return false
    }

    private fun loadPois() {
        val bounds = mGoogleMap?.projection?.visibleRegion?.latLngBounds ?: return
        val params = ParamsForGraphitiCallBuilder().apply {
            // The map's Double coordinates are narrowed to Float for the filter.
            setFilter("bounding_box", null, BoundingBox().apply {
                neLat = bounds.northeast.latitude.toFloat()
                neLng = bounds.northeast.longitude.toFloat()
                swLat = bounds.southwest.latitude.toFloat()
                swLng = bounds.southwest.longitude.toFloat()
            }.toJSON())
            // Asks for each POI's offers in the same response, for showPoi to list; the page size
            // caps one load at MAX_POIS points, however wide the region.
            setExtraFields("pois", listOf("offers"))
            setPage("size", MAX_POIS)
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            requireContext(),
            GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"),
            params.export(),
            object : Callback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>() {
                override fun success(response: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
                    // Answers arriving after the fragment is detached are dropped, since showPois
                    // reads the arguments. A null data list clears the map.
                    if (isAdded) {
                        showPois(response.data.orEmpty())
                    }
                }
            }
        )
    }

    private fun showPois(pois: List<GraphitiDiscoveryPoi>) {
        val map = mGoogleMap ?: return
        // Clearing the map removes every marker of the last load, so the lookup map is cleared
        // with it to keep the two in step.
        map.clear()
        mPoisByMarker.clear()
        val userTeamIds = requireArguments().getIntegerArrayList(ARGUMENT_USER_TEAM_IDS).orEmpty()
        // POIs missing either coordinate are skipped and get no marker.
        pois.filter { it.position?.lat != null && it.position?.lng != null }.forEach { poi ->
            val isOwnTeam = poi.offers.orEmpty().any { it.teamId != null && it.teamId in userTeamIds }
            // A POI counts as the user's own when any of its offers has a team id in the argument
            // list, so with no team ids every marker is orange. Own-team markers get the higher
            // z-index and are drawn on top where markers overlap.
            val marker = map.addMarker(
                MarkerOptions()
                    .position(LatLng(poi.position.lat.toDouble(), poi.position.lng.toDouble()))
                    .title(poi.name)
                    .icon(BitmapDescriptorFactory.defaultMarker(
                        if (isOwnTeam) BitmapDescriptorFactory.HUE_AZURE else BitmapDescriptorFactory.HUE_ORANGE))
                    .zIndex(if (isOwnTeam) 1f else 0f)
            )
            mPoisByMarker[marker] = poi
        }
    }

    private fun showPoi(poi: GraphitiDiscoveryPoi) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.poi_name).text = poi.name
        // Each offer becomes up to three lines (fee type, comma-joined restrictions, offering
        // team), with missing parts dropped, and offers are separated by a blank line. For
        // example, SUBSCRIPTION with restrictions EMAIL_VERIFICATION and null and no team name
        // gives the subscription label, then the email label.
        view.findViewById<TextView>(R.id.poi_offers).text = poi.offers.orEmpty().joinToString("\n\n") { offer ->
            listOfNotNull(
                offer.feeType?.let { getString(feeTypeLabel(it)) },
                offer.restrictions.orEmpty().filterNotNull().joinToString(", ") { getString(restrictionLabel(it)) }.ifEmpty { null },
                offer.teamName?.let { getString(R.string.discovery_offer_by, it) }
            ).joinToString("\n")
        }
        mSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * The when is used as a value, so a new enum constant without a label here stops the build.
     */
    private fun feeTypeLabel(feeType: EnumGraphitiDiscoveryPoiOfferFeeType) = when (feeType) {
        EnumGraphitiDiscoveryPoiOfferFeeType.SIGNUP -> R.string.discovery_offer_fee_signup
        EnumGraphitiDiscoveryPoiOfferFeeType.SUBSCRIPTION -> R.string.discovery_offer_fee_subscription
        EnumGraphitiDiscoveryPoiOfferFeeType.DISCOUNT -> R.string.discovery_offer_fee_discount
    }

    private fun restrictionLabel(restriction: EnumGraphitiDiscoveryPoiOfferRestrictionType) = when (restriction) {
        EnumGraphitiDiscoveryPoiOfferRestrictionType.EMAIL_VERIFICATION -> R.string.discovery_offer_restriction_email
        EnumGraphitiDiscoveryPoiOfferRestrictionType.DRIVER_LICENSE_VERIFICATION -> R.string.discovery_offer_restriction_driver_license
        EnumGraphitiDiscoveryPoiOfferRestrictionType.CANCELLATION_FEES -> R.string.discovery_offer_restriction_cancellation_fees
    }

    companion object {
        private const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
        private const val ARGUMENT_CAMERA_POSITION = "ARGUMENT_CAMERA_POSITION"
        private const val ARGUMENT_ZOOM = "ARGUMENT_ZOOM"
        private const val MAX_POIS = 100
        private const val DEVICE_LOCATION_ZOOM = 14f

        /**
         * A null team list is stored as null and read back as empty.
         */
        fun newInstance(userTeamIds: ArrayList<Int>?, cameraPosition: LatLng?, zoom: Float?): DiscoveryMapFragment {
            return DiscoveryMapFragment().apply {
                arguments = Bundle().apply {
                    putIntegerArrayList(ARGUMENT_USER_TEAM_IDS, userTeamIds)
                    putParcelable(ARGUMENT_CAMERA_POSITION, cameraPosition)
                    putFloat(ARGUMENT_ZOOM, zoom ?: 0f)
                }
            }
        }
    }
}
