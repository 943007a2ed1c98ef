/*
 * Drives CallbackWrapper, the OkHttp callback that turns a response or an IOException into a
 * Callback outcome, with MockWebServer responses and hand-made exceptions, reading the outcome
 * from a Recorder. The tests pin how HTTP statuses and bodies map to success or to Callback.Error
 * values, and how IO failure messages map. They also pin which thread the callback runs on, and
 * that a wrapper without a context delivers nothing.
 */
package de.torralix.fleetbutler_sdk

import android.os.Looper
import de.torralix.fleetbutler_sdk.models.Team
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CallbackWrapperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val client = OkHttpClient()

    @After
    fun stop() = server.shutdown()

    /**
     * Queues one response, fires a real asynchronous call wrapped in CallbackWrapper, and blocks
     * in await until the recorder has finished.
     */
    private fun <T> answer(response: MockResponse, klass: Class<T>, recorder: Recorder<T> = Recorder()): Recorder<T> {
        server.enqueue(response)
        client.newCall(Request.Builder().url(server.url("/x")).build()).enqueue(CallbackWrapper(app, recorder, klass))
        return recorder.await()
    }

    @Test
    fun statusesBodiesAndVoidMapAsTheWrapperSays() {
        // 422 shares CLIENT_ERROR with 400, and a status not listed here, such as 418, becomes
        // UNKNOWN.
        val expected = mapOf(
            400 to Callback.Error.CLIENT_ERROR, 401 to Callback.Error.NOT_AUTHENTICATED,
            403 to Callback.Error.NOT_ALLOWED, 404 to Callback.Error.NOT_FOUND, 410 to Callback.Error.DELETED,
            422 to Callback.Error.CLIENT_ERROR, 500 to Callback.Error.SERVER_ERROR,
            503 to Callback.Error.SERVER_MUTEX_LOCK, 504 to Callback.Error.SERVER_EXTERNAL_TIMEOUT,
            418 to Callback.Error.UNKNOWN
        )
        for ((status, error) in expected) {
            val recorder = answer(MockResponse().setResponseCode(status).setBody("{\"error_message\":\"no\"}"), Team::class.java)
            assertEquals("status $status", error, recorder.error)
            // Error bodies are parsed and handed to failure as JSON.
            assertEquals("no", recorder.errorJson!!.getString("error_message"))
        }
        // With no body the failure still gets a JSONObject, just an empty one.
        assertEquals(0, answer(MockResponse().setResponseCode(500), Team::class.java).errorJson!!.length())

        // Any 2xx status counts as success; with 201 the body parses into a Team.
        assertEquals(7, answer(MockResponse().setResponseCode(201).setBody("{\"id\":7}"), Team::class.java).result!!.id)
        assertEquals(Callback.Error.RESOURCE_DESERIALIZATION,
            answer(MockResponse().setBody("{\"id\":\"seven\"}"), Team::class.java).error)
        assertEquals(Callback.Error.RESOURCE_DESERIALIZATION, answer(MockResponse().setBody(""), Team::class.java).error)
        // A body cut off mid-value reports RESPONSE_IO, while a wrong type or an empty body
        // reports RESOURCE_DESERIALIZATION.
        assertEquals(Callback.Error.RESPONSE_IO, answer(MockResponse().setBody("{\"id\":"), Team::class.java).error)

        // For Void the body is not parsed, so neither a result nor an error is recorded.
        val void = answer(MockResponse().setBody("not json"), Void::class.java)
        assertNull(void.result)
        assertNull(void.error)
    }

    @Test
    fun ioFailuresMapByTheirMessage() {
        val failures = mapOf(
            "write failed: EPIPE (Broken pipe)" to Callback.Error.CONNECTION_CANCELED_BY_REMOTE,
            "Canceled" to Callback.Error.CANCELED,
            "Certificate pinning failure!" to Callback.Error.SECURITY_ISSUE,
            "failed to connect: ECONNREFUSED" to Callback.Error.NO_CONNECTION
        )
        for ((message, error) in failures) {
            val recorder = Recorder<Team>()
            // onFailure is called directly, so only the exception's message decides the error.
            CallbackWrapper(app, recorder, Team::class.java).onFailure(client.newCall(Request.Builder().url(server.url("/")).build()), IOException(message))
            assertEquals(message, error, recorder.await().error)
        }
        // With the server down, a real call is refused and also maps to NO_CONNECTION.
        server.shutdown()
        val refused = Recorder<Team>()
        client.newCall(Request.Builder().url(server.url("/x")).build()).enqueue(CallbackWrapper(app, refused, Team::class.java))
        assertEquals(Callback.Error.NO_CONNECTION, refused.await().error)
    }

    @Test
    fun asyncCallbacksRunOnTheMainLooperAndLostContextsGetNothing() {
        assertSame(Looper.getMainLooper().thread, answer(MockResponse().setBody("{}"), Team::class.java).thread)
        // An async recorder finishes on the main looper thread; with async false the callback
        // stays on the OkHttp thread.
        val sync = answer(MockResponse().setBody("{}"), Team::class.java, Recorder(async = false))
        assertFalse(Looper.getMainLooper().thread == sync.thread)

        val lost = Recorder<Team>()
        server.enqueue(MockResponse().setBody("{}"))
        client.newCall(Request.Builder().url(server.url("/x")).build()).execute().use { response ->
            CallbackWrapper(null, lost, Team::class.java).onResponse(client.newCall(Request.Builder().url(server.url("/")).build()), response)
        }
        // The main looper is run dry so that any posted callback would have run; with a null
        // context none did.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(lost.finished)
    }
}
