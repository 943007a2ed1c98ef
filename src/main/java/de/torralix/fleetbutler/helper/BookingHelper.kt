/*
 * Serialises the whole booking list to one JSON string with the SDK's shared Jackson ObjectMapper
 * and keeps it under a single key. Reading turns that string back into the full list. Each clear
 * method empties a whole preferences file: one holds the bookings, and the other holds the
 * my-bookings filters, which nothing in this file writes.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler_sdk.special_models.BaseModel
import kotlin.jvm.JvmStatic

/**
 * Keeps the user's current bookings on the device, so they show before the backend answers and
 * without a connection.
 */
class BookingHelper {
    companion object {

        private const val PREFERENCES_KEY_BOOKINGS = "PREFERENCES_KEY_BOOKINGS"
        private const val PREFERENCES_KEY_MY_BOOKINGS_FILTERS = "PREFERENCES_KEY_MY_BOOKINGS_FILTERS"
        private const val KEY_CURRENT_BOOKINGS = "KEY_CURRENT_BOOKINGS"

        @JvmStatic
        fun getOfflineBookings(context: Context): List<GraphitiBooking> {
            // When no string is stored, the result is an empty list. A string that is not valid
            // JSON for the list makes readValue throw, and nothing here catches it.
            val json = context.getSharedPreferences(PREFERENCES_KEY_BOOKINGS, Context.MODE_PRIVATE)
                .getString(KEY_CURRENT_BOOKINGS, null) ?: return emptyList()
            // The anonymous TypeReference keeps the element type, so Jackson builds
            // GraphitiBooking objects instead of maps.
            return BaseModel.getObjectMapper().readValue(json, object : TypeReference<List<GraphitiBooking>>() {})
        }

        @JvmStatic
        fun setOfflineBookings(context: Context, bookings: List<GraphitiBooking>) {
            // Each call replaces the stored list as a whole. An empty list is stored as "[]" and
            // does not remove the key.
            context.getSharedPreferences(PREFERENCES_KEY_BOOKINGS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_BOOKINGS, BaseModel.getObjectMapper().writeValueAsString(bookings))
                .apply()
        }

        @JvmStatic
        fun clearOfflineBookings(context: Context) {
            // clear() drops every key in the bookings file, not only KEY_CURRENT_BOOKINGS.
            context.getSharedPreferences(PREFERENCES_KEY_BOOKINGS, Context.MODE_PRIVATE).edit().clear().apply()
        }

        @JvmStatic
        fun clearAllMyBookingsFilters(context: Context) {
            context.getSharedPreferences(PREFERENCES_KEY_MY_BOOKINGS_FILTERS, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
