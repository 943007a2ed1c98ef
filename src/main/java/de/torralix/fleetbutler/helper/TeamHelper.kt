/*
 * Reads the team selected in Api to decide booking defaults and which optional features apply,
 * switches that selection through a fresh backend fetch, and remembers on the device which custom
 * pages were already opened. The feature checks and defaults read Api.getInstance().selectedTeam
 * on each call, so they follow a new selection as soon as changeSelectedTeam stores it. The
 * opened-url set lives in the same preferences file that clearOfflineTeams empties, so clearing it
 * also forgets which pages were opened.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Team
import org.json.JSONObject
import de.torralix.fleetbutler_sdk.Api
import kotlin.jvm.JvmStatic

class TeamHelper {

    /**
     * Gets the outcome of changeSelectedTeam, through one of its two methods.
     */
    interface TeamChangeListener {
        fun teamChanged(team: Team)
        fun teamChangeFailed()
    }

    companion object {

        /**
         * 2 * 60 * 60 = 7200 seconds, used when no team is selected or the team sets no duration.
         */
        private const val DEFAULT_SUGGESTED_BOOKING_DURATION_SECONDS = 2 * 60 * 60

        /**
         * How long a new booking lasts unless the user changes it, in seconds: the selected
         * team's setting, or two hours.
         */
        @JvmStatic
        fun getSuggestedBookingDuration(): Int {
            return Api.getInstance().selectedTeam?.suggestedBookingDuration ?: DEFAULT_SUGGESTED_BOOKING_DURATION_SECONDS
        }
    

        private const val PREFERENCES_KEY_TEAMS = "PREFERENCES_KEY_TEAMS"
        private const val KEY_OPENED_CUSTOM_URLS = "KEY_OPENED_CUSTOM_URLS"

        /**
         * True only when a team is selected, it has a features list, and that list holds the exact
         * string; a null team or list ends as null, and == true turns that into false.
         */
        private fun hasFeature(feature: String) = Api.getInstance().selectedTeam?.features?.contains(feature) == true

        @JvmStatic
        fun featureStationBasedMap() = hasFeature("station_based_map")

        @JvmStatic
        fun featureStationBasedMapShowsVehicles() = hasFeature("station_based_map_shows_vehicles")

        @JvmStatic
        fun featureStationBasedMapShowsParkings() = hasFeature("station_based_map_shows_parkings")

        @JvmStatic
        fun featurePrivateBookings() = hasFeature("private_bookings")

        @JvmStatic
        fun featureCommercialBookings() = hasFeature("commercial_bookings")

        /** Private unless the team says otherwise, or allows business bookings only. */
        @JvmStatic
        fun isDefaultModePrivate(): Boolean {
            // Checked before defaultModePrivate, so a team offering only commercial_bookings
            // yields false even if it stores defaultModePrivate true.
            if (!featurePrivateBookings() && featureCommercialBookings()) {
                return false
            }
            // With no selected team, or no stored setting, the mode falls back to private.
            return Api.getInstance().selectedTeam?.defaultModePrivate ?: true
        }

        /**
         * Selects one of the user's teams, fetched fresh from the backend; a team the user does
         * not belong to fails.
         */
        @JvmStatic
        fun changeSelectedTeam(context: Context, teamId: Int, listener: TeamChangeListener) {
            // Checked against the teams cached at sign-in, so an unknown id fails at once without
            // a request.
            if (Api.getInstance().teams.none { it.id == teamId }) {
                listener.teamChangeFailed()
                return
            }
            // The team is fetched again rather than taken from the cached list, so the stored
            // selection carries the backend's current settings.
            Api.getInstance().getTeam(context, teamId.toString(), object : Callback<Team>() {
                override fun success(team: Team) {
                    // Stored before the listener runs, so code reacting to teamChanged already
                    // sees the new team in Api and sends it as X-Team-Id.
                    Api.getInstance().setSelectedTeam(context, team)
                    listener.teamChanged(team)
                }

                // Any backend or network error leaves the previous selection in place.
                override fun failure(error: Callback.Error, json: JSONObject) {
                    listener.teamChangeFailed()
                }
            })
        }

        /** True the first time it is asked for the url, false after. */
        @JvmStatic
        fun markCustomUrlOpened(context: Context, url: String): Boolean {
            val preferences = context.getSharedPreferences(PREFERENCES_KEY_TEAMS, Context.MODE_PRIVATE)
            // The set from getStringSet must not be changed in place, so opened + url builds a new
            // set to store.
            val opened = preferences.getStringSet(KEY_OPENED_CUSTOM_URLS, emptySet()).orEmpty()
            if (url in opened) {
                return false
            }
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // second call right after already sees the url and returns false.
            preferences.edit().putStringSet(KEY_OPENED_CUSTOM_URLS, opened + url).apply()
            return true
        }

        @JvmStatic
        fun clearOfflineTeams(context: Context) {
            // Empties the whole team preferences file, including the set of opened custom urls.
            context.getSharedPreferences(PREFERENCES_KEY_TEAMS, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
