package de.torralix.fleetbutler_sdk

import de.torralix.fleetbutler.waitUntil
import org.json.JSONObject

/**
 * Records what an SDK request reports; await() runs the main looper until it has finished.
 */
class Recorder<T>(private val async: Boolean = true) : Callback<T>() {
    /**
     * These fields are volatile because the callback may write from an OkHttp thread while the
     * test thread reads.
     */
    @Volatile var result: T? = null
    @Volatile var error: Callback.Error? = null
    @Volatile var errorJson: JSONObject? = null
    @Volatile var finished = false
    @Volatile var thread: Thread? = null

    override fun success(t: T) {
        result = t
    }

    override fun failure(error: Callback.Error, json: JSONObject) {
        this.error = error
        errorJson = json
    }

    /**
     * The thread is noted before finished is set, so once await sees finished the thread is
     * visible too.
     */
    override fun finished() {
        thread = Thread.currentThread()
        finished = true
    }

    /**
     * false makes the wrapper call back on its own thread instead of the main looper.
     */
    override fun getAsync() = async

    fun await(): Recorder<T> = apply { waitUntil("request did not finish") { finished } }
}
