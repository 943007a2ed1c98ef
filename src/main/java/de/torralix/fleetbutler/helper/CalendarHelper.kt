package de.torralix.fleetbutler.helper

import java.util.Calendar
import kotlin.jvm.JvmStatic

class CalendarHelper {
    companion object {

        /**
         * True when [calendar] lies between [from] and [until], both included; false when any is
         * missing.
         */
        @JvmStatic
        fun isWithinRange(calendar: Calendar?, from: Calendar?, until: Calendar?): Boolean {
            if (calendar == null || from == null || until == null) {
                return false
            }
            return !calendar.before(from) && !calendar.after(until)
        }
    

        /**
         * Where a booking that starts at [from] ends unless the user says otherwise: after the
         * selected team's suggested booking duration.
         */
        @JvmStatic
        fun getSuitableRecommendedCarAvailableUntil(from: Calendar): Calendar {
            return (from.clone() as Calendar).apply { add(Calendar.SECOND, TeamHelper.getSuggestedBookingDuration()) }
        }
    

        /** Whole minutes from [from] to [until]. */
        @JvmStatic
        fun getDifferenceInMinutes(from: Calendar, until: Calendar): Long {
            return (until.timeInMillis - from.timeInMillis) / 60_000
        }
    }
}
