package de.torralix.fleetbutler

import android.os.Looper
import de.torralix.fleetbutler.helper.ApiHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Recorder
import de.torralix.fleetbutler_sdk.models.SignInResponse
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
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
}

/**
 * Runs the main looper until [condition] holds, while requests finish on other threads.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(condition()) { "condition not met in time" }
}

/**
 * FileProvider keeps the roots of the first test's files folder in a static cache; each test has
 * its own folder.
 */
fun clearFileProviderCache() {
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
}
