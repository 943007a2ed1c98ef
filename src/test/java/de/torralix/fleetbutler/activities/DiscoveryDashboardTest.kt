/*
 * Tests DiscoveryDashboardActivity and its map tab against the stub backend. The helpers open the
 * dashboard, find the map fragment by its tab tag, and wait until the fragment's mPoisByMarker has
 * loaded points, returning each marker with its point name. The tests cover the tabs shown in each
 * mode and the points and offer panel for a given region. They also cover tab fragments kept
 * across switches, the register notice, the camera after a denied or granted location request, and
 * back leaving the screen from the search tab.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.StubBackendRule
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment
import de.torralix.fleetbutler.fragments.UserAuthenticationWallFragment
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.grantLocation
import de.torralix.fleetbutler.touch
import de.torralix.fleetbutler.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscoveryDashboardTest {
    @get:Rule
    val stub = StubBackendRule()

    /**
     * The fully qualified call reaches the top-level open rather than this member of the same
     * name.
     */
    private fun open(intent: Intent = Intent()) = de.torralix.fleetbutler.open(DiscoveryDashboardActivity::class.java, intent)

    private fun mapFragment(activity: DiscoveryDashboardActivity) =
        activity.supportFragmentManager.findFragmentByTag(R.id.menu_search.toString()) as DiscoveryMapFragment

    private fun loadedMarkers(activity: DiscoveryDashboardActivity): Map<Marker, String> {
        // An empty mPoisByMarker means the backend's points have not arrived yet.
        waitUntil { mapFragment(activity).mPoisByMarker.isNotEmpty() }
        // mapValues builds a new map of names, so later changes to the fragment's map do not reach
        // the caller.
        return mapFragment(activity).mPoisByMarker.mapValues { it.value.name }
    }

    @Test
    fun loggedOutShowsFiveTabsAndTheMapLoggedInHidesThem() {
        val activity = open()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(View.VISIBLE, navigation.visibility)
        // Signed out, the bottom bar holds exactly these five items in this order.
        assertEquals(listOf(R.id.menu_search, R.id.menu_bookings, R.id.menu_favorites, R.id.menu_notifications, R.id.menu_profile),
            (0 until navigation.menu.size()).map { navigation.menu.getItem(it).itemId })
        assertTrue(mapFragment(activity).isVisible)

        // Logged-in mode hides the bottom bar completely.
        val loggedIn = open(Intent().putExtra(DiscoveryDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, true))
        assertEquals(View.GONE, loggedIn.findViewById<View>(R.id.bottom_navigation).visibility)
    }

    @Test
    fun mapShowsThePointsOfTheRegionAndTheirOffers() {
        val activity = open(Intent()
            .putExtra(DiscoveryDashboardActivity.ARGUMENT_CAMERA_POSITION, LatLng(52.52, 13.41))
            .putExtra(DiscoveryDashboardActivity.ARGUMENT_ZOOM, 11f)
            .putIntegerArrayListExtra(DiscoveryDashboardActivity.ARGUMENT_USER_TEAM_IDS, arrayListOf(1)))
        val markers = loadedMarkers(activity)
        // Campus Nord is in Munich, outside the region.
        assertEquals(setOf("Alexanderplatz", "Prenzlauer Berg", "Kreuzberg"), markers.values.toSet())
        // Z-index follows ARGUMENT_USER_TEAM_IDS. With team 1 given, only Alexanderplatz is raised
        // to 1f.
        assertEquals(mapOf("Alexanderplatz" to 1f, "Prenzlauer Berg" to 0f, "Kreuzberg" to 0f),
            markers.entries.associate { it.value to it.key.zIndex })

        val map = mapFragment(activity).mGoogleMap!!
        val kreuzberg = markers.entries.first { it.value == "Kreuzberg" }.key
        // The projection turns the marker's position into pixels within the map view, so the touch
        // lands on the marker.
        val point = map.projection.toScreenLocation(kreuzberg.position)
        // A down and an up at the same point, with no move between them, make a tap.
        touch(activity.findViewById<MapView>(R.id.map), point.x.toFloat() to point.y.toFloat(), point.x.toFloat() to point.y.toFloat())
        assertEquals("Kreuzberg", activity.findViewById<TextView>(R.id.poi_name).text.toString())
        // The offer text puts the offer and its provider on separate lines.
        assertEquals("Discount\nOffered by Neighbour Share", activity.findViewById<TextView>(R.id.poi_offers).text.toString())

        shadowOf(activity.mainLooper).idle()
        // The first back closes the open point panel and is consumed. The second, with nothing
        // open, returns false.
        assertTrue(mapFragment(activity).onBackPressed())
        shadowOf(activity.mainLooper).idle()
        assertFalse(mapFragment(activity).onBackPressed())
    }

    @Test
    fun tabsKeepTheirFragmentsAndRegisterShowsTheNotice() {
        val activity = open()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val map = mapFragment(activity)
        // Switching tabs hides the map instead of removing it. The favorites tab shows a wall
        // fragment titled with that tab's name.
        navigation.selectedItemId = R.id.menu_favorites
        shadowOf(activity.mainLooper).idle()
        val wall = activity.supportFragmentManager.findFragmentByTag(R.id.menu_favorites.toString()) as UserAuthenticationWallFragment
        assertTrue(map.isHidden)
        assertEquals(activity.getString(R.string.discovery_dashboard_favorites_menu_title),
            wall.requireView().findViewById<TextView>(R.id.title).text.toString())

        navigation.selectedItemId = R.id.menu_profile
        // Going to profile and back must reuse the same wall instance under the same tag, not
        // build a new one.
        navigation.selectedItemId = R.id.menu_favorites
        shadowOf(activity.mainLooper).idle()
        assertSame(wall, activity.supportFragmentManager.findFragmentByTag(R.id.menu_favorites.toString()))
        assertTrue(wall.isVisible)

        // Register switches back to the search tab, reuses the same map fragment, and puts the
        // register notice in the banner.
        wall.requireView().findViewById<View>(R.id.register).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(R.id.menu_search, navigation.selectedItemId)
        assertSame(map, mapFragment(activity))
        assertTrue(map.isVisible)
        assertEquals(activity.getString(R.string.discovery_dashboard_register_notice_text),
            activity.findViewById<TextView>(R.id.acknowledgement_banner).text.toString())
    }

    @Test
    fun deniedLocationKeepsTheDefaultRegionGrantedMovesToTheDevice() {
        val activity = open()
        // The test waits for mGoogleMap before it reads the last permission request and then
        // answers it.
        waitUntil { mapFragment(activity).mGoogleMap != null }
        assertEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).toList(),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A denial keeps the camera on the centre of the default bounds, still loads points, and
        // leaves my-location off.
        activity.onRequestPermissionsResult(DiscoveryDashboardActivity.LOCATION_PERMISSION_REQUEST,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val map = mapFragment(activity).mGoogleMap!!
        assertEquals(MapHelper.getDefaultMapBound(activity).center, map.cameraPosition.target)
        assertTrue(loadedMarkers(activity).isNotEmpty())
        assertFalse(map.isMyLocationEnabled)

        // After the grant, the fresh last known location turns my-location on and moves the camera
        // exactly to that point.
        grantLocation(52.50, 13.45)
        activity.onRequestPermissionsResult(DiscoveryDashboardActivity.LOCATION_PERMISSION_REQUEST,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(map.isMyLocationEnabled)
        assertEquals(LatLng(52.50, 13.45), map.cameraPosition.target)
    }

    @Test
    fun backOnTheSearchTabLeavesTheScreen() {
        val activity = open()
        assertNotNull(mapFragment(activity))
        // The map's back handler returns false when nothing is open, so the dashboard finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
