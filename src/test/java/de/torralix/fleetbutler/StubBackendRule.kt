package de.torralix.fleetbutler

import android.os.Looper
import de.torralix.fleetbutler.helper.ApiHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Recorder
import de.torralix.fleetbutler_sdk.models.SignInResponse
import org.junit.rules.ExternalResource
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

    override fun after() = backend.stop()

    fun signIn(email: String = "anna@example.com", password: String = "anna-secret"): Recorder<SignInResponse> =
        Recorder<SignInResponse>().also { Api.getInstance().signIn(RuntimeEnvironment.getApplication(), email, password, it) }.await()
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
    org.robolectric.util.ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
}
