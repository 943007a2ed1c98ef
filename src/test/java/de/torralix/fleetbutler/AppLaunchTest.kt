/*
 * Drives the app's entry routing end to end against the stub backend that the rule starts. route
 * opens RoutingActivity with an intent, requires that it finishes at once, and returns the intent
 * it started. Each test can therefore check where routing sends a user without running the
 * destination, and calls open only when it needs that screen. The first test follows the launcher
 * intent to the first real screen, lets requests and delayed work finish, and renders the window
 * to a PNG. The second test goes through logout notices, a team link into the station map and team
 * highlighting in discovery, signing in before the steps that need a session.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app from its launcher as a user does: signed out, or signed in as the stub user named
 * by -Dapp.user and -Dapp.password; writes the first screen to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLaunchTest {
    /**
     * The rule starts the stub backend before each test and points the app at it. The annotation
     * must sit on the getter for JUnit to find a Kotlin property.
     */
    @get:Rule
    val stub = StubBackendRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun route(intent: Intent): Intent {
        val routing = open(RoutingActivity::class.java, intent)
        // Routing must finish on creation. nextStartedActivity then yields the intent it fired, or
        // null if it started nothing.
        assertTrue(routing.isFinishing)
        return shadowOf(routing).nextStartedActivity
    }

    @Test
    fun launcherOpensTheFirstScreen() {
        val user = System.getProperty("app.user")
        // With no app.user property the test stays signed out. With one, it signs in before
        // routing so that the router sees a session.
        user?.let { stub.signIn(it, System.getProperty("app.password")) }
        // The package's launcher intent must name RoutingActivity. route gets a copy because open
        // rewrites the intent's component through setClass.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(RoutingActivity::class.java.name, launcher.component!!.className)
        val next = route(Intent(launcher))
        @Suppress("UNCHECKED_CAST")
        val first = open(Class.forName(next.component!!.className) as Class<Activity>, next)
        // Requests started by the first screen must finish and their answers be handled before the
        // looper runs two more seconds of delayed work, so the snapshot shows the loaded state.
        awaitRequests()
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(2))
        // Only the signed-out path has a fixed expectation here. For a signed-in user the test
        // only takes the screenshot.
        if (user == null) {
            assertTrue(first is DiscoveryDashboardActivity)
            assertEquals(View.VISIBLE, first.findViewById<View>(R.id.bottom_navigation).visibility)
        }

        val view = first.window.decorView
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero. The class's native graphics mode is what lets draw render real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run. PNG is lossless, so the
        // quality of 100 has no effect. use closes the stream after compress.
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun signedInUsersOfAStationMapTeamReachTheMapWithLinkAndTeamOthersTheDiscovery() {
        // Both flags arrive as they would after a logout and a password reset. The router must
        // show each notice as a toast and send the user to discovery in signed-out mode.
        val notices = route(Intent().putExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", true).putExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", true))
        // Because the default is true, this check fails when the extra is missing, so the router
        // must set it explicitly to false.
        assertFalse(notices.getBooleanExtra(DiscoveryDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, true))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.routing_logged_out_notice)))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.routing_password_reset_notice)))

        // Called with its defaults, signIn uses the stub's default user and blocks until the
        // recorder holds the answer.
        stub.signIn()
        val link = Uri.parse("https://portal.fleet.example/teams/2")
        // A view intent carrying a link and a team id must reach the station map with both passed
        // through unchanged.
        val map = route(Intent(Intent.ACTION_VIEW, link).putExtra("ARGUMENT_TEAM", "2"))
        assertEquals(StationBasedMapDashboardActivity::class.java.name, map.component!!.className)
        assertEquals(link, map.getParcelableExtra("ARGUMENT_STATIC_LINK"))
        assertEquals("2", map.getStringExtra("ARGUMENT_TEAM"))
        // The link selects its team on the map, which uses the map too: nothing goes back.
        val dashboard = open(StationBasedMapDashboardActivity::class.java, map)
        // The team is selected asynchronously. waitUntil runs the main looper until the SDK's
        // selected team id is 2, or fails after ten seconds.
        waitUntil { de.torralix.fleetbutler_sdk.Api.getInstance().selectedTeam!!.id == 2 }
        awaitRequests()
        assertFalse(dashboard.isFinishing)

        // Signing in as another stub user replaces the session, so the same empty intent now
        // routes to discovery in signed-in mode.
        stub.signIn("cara@example.com", "cara-secret")
        val discovery = route(Intent())
        assertEquals(DiscoveryDashboardActivity::class.java.name, discovery.component!!.className)
        assertTrue(discovery.getBooleanExtra(DiscoveryDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, false))
        // Cara's own team, Neighbour Share, offers at Prenzlauer Berg and Kreuzberg: those stand out.
        assertEquals(listOf(3), discovery.getIntegerArrayListExtra(DiscoveryDashboardActivity.ARGUMENT_USER_TEAM_IDS))
        // The map is the fragment tagged with the search menu id as a string. The cast fails if
        // that tab holds any other fragment.
        val fragment = open(DiscoveryDashboardActivity::class.java, discovery).supportFragmentManager
            .findFragmentByTag(R.id.menu_search.toString()) as DiscoveryMapFragment
        waitUntil { fragment.mPoisByMarker.isNotEmpty() }
        // Z-index marks the user's team stations. The two team-3 stations get 1f and draw above
        // Alexanderplatz at 0f.
        assertEquals(mapOf("Alexanderplatz" to 0f, "Prenzlauer Berg" to 1f, "Kreuzberg" to 1f),
            fragment.mPoisByMarker.entries.associate { it.value.name to it.key.zIndex })
    }
}
