package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.Api
import kotlin.jvm.JvmStatic

class TeamHelper {
    companion object {

        private const val DEFAULT_SUGGESTED_BOOKING_DURATION_SECONDS = 2 * 60 * 60

        /**
         * How long a new booking lasts unless the user changes it, in seconds: the selected
         * team's setting, or two hours.
         */
        @JvmStatic
        fun getSuggestedBookingDuration(): Int {
            return Api.getInstance().selectedTeam?.suggestedBookingDuration ?: DEFAULT_SUGGESTED_BOOKING_DURATION_SECONDS
        }
    }
}
