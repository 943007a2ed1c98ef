package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Intent
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * Handles only a successful sign-out: wipes locally stored user data, then restarts at the routing
 * screen.
 */
class SignOutCallback(
        /**
         * Activity to obtain the context
         */
        private val activity: Activity,
        /**
         * Whether a password reset was requested; passed on to the routing activity.
         */
        private val isPasswordResetRequest: Boolean
) : Callback<EmptyHash>() {
    override fun success(empty: EmptyHash) {
        // clear all offline items
        BookingHelper.clearOfflineBookings(activity)
        // Every offline store is cleared before the new task starts, so the next user sees none of
        // this user's data.
        DamageHelper.clearOfflineRemoteDamageProtocol(activity)
        FavoritesHelper.clearAllFavoriteStations(activity)
        BookingHelper.clearAllMyBookingsFilters(activity)
        // Old damage offline items
        DeprecatedDamageHelper.clearOfflineRemoteDamages(activity)
        DeprecatedDamageHelper.clearLocalDamages(activity)

        TeamHelper.clearOfflineTeams(activity)
        SurveyHelper.clearSurveyConsentState(activity)

        // Go back to the routing activity
        val intent = Intent(activity, RoutingActivity::class.java)
        // CLEAR_TASK needs NEW_TASK; together they drop the whole back stack, so Back cannot
        // return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // Extra keys must match the ones RoutingActivity reads.
        intent.putExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", true)
        intent.putExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", isPasswordResetRequest)
        activity.startActivity(intent)
        activity.finish()
    }
}
