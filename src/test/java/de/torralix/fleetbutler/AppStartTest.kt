/*
 * Checks what FleetbutlerApplication sets up at start under Robolectric: the SDK singleton's base
 * URL, user agent and device fingerprint, Places initialisation and the messages notification
 * channel. It also checks that ApiHelper.setCustomBackend redirects the SDK and that null restores
 * the default. Finally it checks that isApplicationInForeground stays true while any started
 * activity remains and turns false only when the last one stops.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.google.android.libraries.places.api.Places
import de.torralix.fleetbutler.helper.ApiHelper
import de.torralix.fleetbutler_sdk.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Robolectric creates the manifest's application class before each test, so its start-up work
     * has already run here. The cast fails if the manifest names another class.
     */
    private val app = RuntimeEnvironment.getApplication() as FleetbutlerApplication

    @Test
    fun startInitialisesTheSdkAndServices() {
        val api = Api.getInstance()
        assertEquals("https://portal.backend.example/api", api.baseUrl)
        // The user agent joins the OS release, app version, build number, the token acmecar, and
        // the device maker and model, separated by "; ".
        assertEquals(
            "Android ${Build.VERSION.RELEASE}; v203.6.2; Build 101010; acmecar; ${Build.MANUFACTURER} ${Build.MODEL}",
            api.userAgent
        )
        // The fingerprint is the device's ANDROID_ID as stored in secure settings.
        assertEquals(Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID), api.deviceFingerprint)
        assertTrue(Places.isInitialized())
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("messages"))
    }

    @Test
    fun customBackendSettingPointsTheSdkElsewhere() {
        ApiHelper.setCustomBackend(app, "http://127.0.0.1:9/api")
        assertEquals("http://127.0.0.1:9/api", Api.getInstance().baseUrl)
        // Passing null must restore the built-in URL rather than keep the custom one.
        ApiHelper.setCustomBackend(app, null)
        assertEquals("https://portal.backend.example/api", Api.getInstance().baseUrl)
    }

    @Test
    fun foregroundFollowsStartedActivities() {
        assertFalse(app.isApplicationInForeground)
        // setup takes each activity through create, start and resume, so two activities are now
        // started.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(app.isApplicationInForeground)
        // Stopping one of the two leaves one started, so the app stays in the foreground. Only
        // stopping the second one clears it.
        first.pause().stop()
        assertTrue(app.isApplicationInForeground)
        second.pause().stop()
        assertFalse(app.isApplicationInForeground)
    }
}
