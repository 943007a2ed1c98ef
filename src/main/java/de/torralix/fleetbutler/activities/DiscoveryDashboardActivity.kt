/*
 * Runs a tabbed dashboard: a bottom navigation bar switches between a discovery map tab and four
 * tabs that each show an authentication wall. onCreate reads the launch extras, sets up the
 * navigation listener and opens the search tab. switchFragment keeps one fragment per tab under a
 * tag built from the menu item id, and it tracks the visible one in currentFragment. The
 * permission-result and back-press handlers use currentFragment and pass events to it only when it
 * is a DiscoveryMapFragment.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityDiscoveryDashboardBinding
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment
import de.torralix.fleetbutler.fragments.UserAuthenticationWallFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper

class DiscoveryDashboardActivity: BaseActivity() {

    /**
     * When true, the bottom navigation is hidden, so only the search tab opened in onCreate can be
     * reached.
     */
    private var isLoggedInMode: Boolean = false
    /**
     * These launch values are read once in onCreate and are only used when the map fragment is
     * first built, not when a tab switch reuses it.
     */
    private var userTeamIds: ArrayList<Int>? = null
    private var passedCameraPosition: LatLng? = null
    private var passedZoom: Float? = null

    private lateinit var binding: ActivityDiscoveryDashboardBinding
    /**
     * The fragment now on screen: switchFragment hides it on the next switch, and the permission
     * and back handlers cast it to reach the map.
     */
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDiscoveryDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        PrintHelper.setTransparentStatusBar(window)
        PrintHelper.setStatusBarIconsToBlack(this)

        isLoggedInMode = intent.getBooleanExtra(ARGUMENT_IS_LOGGED_IN_MODE, false)
        userTeamIds = intent.getIntegerArrayListExtra(ARGUMENT_USER_TEAM_IDS)
        passedCameraPosition = intent.getParcelableExtra(ARGUMENT_CAMERA_POSITION)
        // getFloatExtra falls back to 0.0f when the extra is missing, so passedZoom is never null
        // after this line and the map gets zoom 0 in that case.
        passedZoom = intent.getFloatExtra(ARGUMENT_ZOOM, 0.0f)

        binding.bottomNavigation.visibility = if (isLoggedInMode) View.GONE else View.VISIBLE

        // Returning true lets the navigation bar mark the tapped item as selected.
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            switchFragment(menuItem.itemId)
            true
        }

        switchFragment(R.id.menu_search)
    }

    private fun switchFragment(menuItemId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // The tag is the menu id as text, so tapping a tab again finds and reuses the same
        // fragment instance and the map keeps its state across switches.
        val tag = menuItemId.toString()

        var newFragment = supportFragmentManager.findFragmentByTag(tag)
        if (newFragment == null) {
            // Search gets the map; every other known tab gets a new wall fragment with its own
            // title and description.
            newFragment = when(menuItemId) {
                R.id.menu_search -> {
                    DiscoveryMapFragment.newInstance(
                        userTeamIds,
                        passedCameraPosition,
                        passedZoom
                    )
                }
                R.id.menu_bookings -> {
                    showUserAuthenticationWall(
                        getString(R.string.discovery_dashboard_bookings_menu_title),
                        getString(R.string.discovery_dashboard_authentication_wall_bookings_description_text)
                    )
                }
                R.id.menu_favorites -> {
                    showUserAuthenticationWall(
                        getString(R.string.discovery_dashboard_favorites_menu_title),
                        getString(R.string.discovery_dashboard_authentication_wall_favorites_description_text)
                    )
                }
                R.id.menu_notifications -> {
                    showUserAuthenticationWall(
                        getString(R.string.discovery_dashboard_notifications_menu_title),
                        getString(R.string.discovery_dashboard_authentication_wall_notifications_description_text)
                    )
                }
                R.id.menu_profile -> {
                    showUserAuthenticationWall(
                        getString(R.string.discovery_dashboard_profile_menu_title),
                        getString(R.string.discovery_dashboard_authentication_wall_profile_description_text)
                    )
                }
                else -> {
                    // Any menu id outside these five ends the switch with an exception.
                    throw IllegalArgumentException("Invalid menu item ID")
                }
            }
        }

        // Hiding rather than removing keeps the previous tab's fragment and its view alive for
        // when the user comes back.
        currentFragment?.let {
            transaction.hide(it)
        }

        // A reused fragment is already in the container and only needs to be shown; a new one is
        // added under its tag so the lookup above finds it next time.
        if (newFragment.isAdded) {
            transaction.show(newFragment)
        } else {
            transaction.add(R.id.container, newFragment, tag)
        }

        transaction.commit()

        // This is set right after commit, so later handlers see the new tab as current.
        currentFragment = newFragment
    }

    /**
     * Despite its name, this only builds and returns the wall fragment; switchFragment adds it to
     * the container.
     */
    private fun showUserAuthenticationWall(title: String, description: String): Fragment {
        return UserAuthenticationWallFragment.newInstance(
            title,
            description,
            object: UserAuthenticationWallFragment.UserAuthenticationWallListener {
                override fun onRegisterClicked() {
                    // A resource flag picks between opening team registration right away and
                    // sending the user back to the map with a notice.
                    if (resources.getBoolean(R.bool.open_team_directly_on_register)) {
                        showSuggestedTeamRegistrationDirectly()
                    } else {
                        // Setting the selected item fires the item-selected listener, which runs
                        // switchFragment and shows the map tab again.
                        binding.bottomNavigation.selectedItemId = R.id.menu_search
                        AcknowledgementHelper.showAcknowledgement(
                            this@DiscoveryDashboardActivity,
                            getString(R.string.discovery_dashboard_register_notice_text),
                            10000,
                            AcknowledgementHelper.EnumAlertContext.NOTICE
                        )
                    }
                }
            }
        )
    }

    private fun showSuggestedTeamRegistrationDirectly() {
        StaticRedirectsHelper.openSuggestedTeamRegistration(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this activity's location request code is handled; the other codes are left to the
        // superclass call above.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // The results array can be empty when the request is interrupted, and then neither
            // callback runs.
            if (grantResults.isNotEmpty()) {
                // Only the first result, fine location, decides the outcome; the coarse result is
                // not checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted()
                } else {
                    onLocationPermissionDenied()
                }
            }
        }
    }

    /**
     * Asks for both location permissions when fine location is missing. When it is already granted
     * nothing is requested and no granted callback follows.
     */
    fun checkForLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    private fun onLocationPermissionGranted() {
        // If the user has moved to a wall tab before the result arrives, the cast gives null and
        // the result is dropped.
        val discoveryMapFragment = currentFragment as? DiscoveryMapFragment
        discoveryMapFragment?.onLocationPermissionGranted()
    }

    private fun onLocationPermissionDenied() {
        val discoveryMapFragment = currentFragment as? DiscoveryMapFragment
        discoveryMapFragment?.onLocationPermissionDenied()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val discoveryMapFragment = currentFragment as? DiscoveryMapFragment

        if (discoveryMapFragment == null) {
            super.onBackPressed()
        } else {
            // The map may use the back press itself, for example to close something it shows; a
            // false return means it did not, so the activity's default back behaviour runs.
            val backHandled = discoveryMapFragment.onBackPressed()
            if (!backHandled) {
                super.onBackPressed()
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "discovery_dashboard")
    }

    override fun overridePendingTransitionExit() {
        // Intentionally empty: no exit transition for this screen
    }

    companion object {
        const val ARGUMENT_IS_LOGGED_IN_MODE = "ARGUMENT_IS_LOGGED_IN_MODE"
        const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
        const val ARGUMENT_CAMERA_POSITION = "ARGUMENT_CAMERA_POSITION"
        const val ARGUMENT_ZOOM = "ARGUMENT_ZOOM"

        /**
         * Sent with the request in checkForLocationPermission and matched in
         * onRequestPermissionsResult.
         */
        const val LOCATION_PERMISSION_REQUEST = 2
    }

    /**
     * Sends a debug entry tagged with the class's simple name and this instance's hash code, so
     * entries from different activity instances can be told apart.
     */
    private fun log(message: String) {
        val componentName = this::class.java.simpleName
        val instanceHash = this.hashCode()

        RemoteLogHelper.log(
            Log.DEBUG,
            message,
            componentName,
            instanceHash
        )
    }

}
