package de.torralix.fleetbutler

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.helper.ApiHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Recorder
import de.torralix.fleetbutler_sdk.models.SignInResponse
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubbackend.StubBackend
import java.nio.file.Paths

/**
 * Runs the stub backend on a free loopback port for one test and points the app at it.
 */
class StubBackendRule : ExternalResource() {
    val backend = StubBackend(Paths.get("stubs/backend-data.json"))

    override fun before() {
        backend.start(0)
        ApiHelper.setCustomBackend(RuntimeEnvironment.getApplication(), backend.baseUrl())
    }

    /** Lets the app's requests finish inside this test before the backend stops. */
    override fun after() {
        awaitRequests()
        backend.stop()
    }

    fun signIn(email: String = "anna@example.com", password: String = "anna-secret"): Recorder<SignInResponse> =
        Recorder<SignInResponse>().also { Api.getInstance().signIn(RuntimeEnvironment.getApplication(), email, password, it) }.await()
}

/**
 * Runs the main looper until no request of the SDK is under way, and the answers are handled.
 */
fun awaitRequests() {
    val client = ReflectionHelpers.getField<OkHttpClient>(Api.getInstance(), "mClient")
    val end = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    } while (client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end)
    // A call counts as running until its answer has been posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs the main looper until [condition] holds, while requests finish on other threads.
 */
fun waitUntil(message: String = "condition not met in time", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(condition()) { message }
}

/** Starts [type] from [intent] and takes it through create, start and resume. */
fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

/** Lays the list out, so that its rows exist. */
fun RecyclerView.laidOut() = apply {
    measure(0, 0)
    layout(0, 0, 1000, 2000)
}

/** Grants the location permission and gives the device a fresh last known location. */
fun grantLocation(lat: Double = 52.5, lng: Double = 13.45) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
}

/** A finger put down at the first point, moved through the others and lifted at the last. */
fun touch(view: View, vararg points: Pair<Float, Float>) {
    val time = SystemClock.uptimeMillis()
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, y, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * FileProvider keeps the roots of the first test's files folder in a static cache; each test has
 * its own folder.
 */
fun clearFileProviderCache() {
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
}
