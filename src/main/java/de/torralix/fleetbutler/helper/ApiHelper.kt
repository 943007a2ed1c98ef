/*
 * Stores an optional custom backend base URL in a private preferences file and hands it to the
 * SDK's Api singleton. setCustomBackend writes the value and then goes through loadCustomBackend,
 * so the SDK uses the new URL at once.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import kotlin.jvm.JvmStatic

class ApiHelper {
    companion object {

        private const val PREFERENCES_KEY_API = "PREFERENCES_KEY_API"
        private const val KEY_CUSTOM_BACKEND_URL = "KEY_CUSTOM_BACKEND_URL"

        /**
         * Points the SDK at the backend stored on the device, e.g. "http://127.0.0.1:8080/api";
         * without one the SDK keeps its built-in backend.
         */
        @JvmStatic
        fun loadCustomBackend(context: Context) {
            val preferences = context.getSharedPreferences(PREFERENCES_KEY_API, Context.MODE_PRIVATE)
            // A missing key reads as null and is passed to setCustomBaseUrl unchanged.
            Api.getInstance().setCustomBaseUrl(preferences.getString(KEY_CUSTOM_BACKEND_URL, null))
        }

        @JvmStatic
        fun setCustomBackend(context: Context, baseUrl: String?) {
            val preferences = context.getSharedPreferences(PREFERENCES_KEY_API, Context.MODE_PRIVATE)
            // apply() writes to disk later, but the in-memory preferences already hold the value,
            // so the following load reads it. A null baseUrl removes the key.
            preferences.edit().putString(KEY_CUSTOM_BACKEND_URL, baseUrl).apply()
            loadCustomBackend(context)
        }
    }
}
