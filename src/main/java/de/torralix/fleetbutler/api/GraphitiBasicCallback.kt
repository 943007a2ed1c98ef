package de.torralix.fleetbutler.api

import de.torralix.fleetbutler.activities.DriverDashboardActivity
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

/**
 * The SDK callback of the dashboard's requests: a failure dismisses the progress and signs out
 * when the token has expired.
 */
open class GraphitiBasicCallback<T>(private val activity: DriverDashboardActivity) : Callback<T>() {

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.dismissGlobalProgress()
        activity.handleExpiredAccessToken(error, json)
    }
}
