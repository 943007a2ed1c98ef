/*
 * Fetches the user's notifications from the Graphiti app_user_notifications list and counts the
 * unread ones for a badge. Loading is asynchronous, and the callback overrides only success, so a
 * failed load never reaches onLoaded.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import kotlin.jvm.JvmStatic

class UserNotificationsHelper {
    companion object {

        /** How many of the notifications are unread. */
        @JvmStatic
        fun getNotificationBadgeNumber(notifications: List<AppUserNotification>): Int {
            // A null read flag counts as unread, e.g. read values true, false and null give 2.
            return notifications.count { it.read != true }
        }

        /** Loads the user's messages; [onLoaded] gets them when the backend answers. */
        @JvmStatic
        fun loadAppUserNotifications(context: Context, onLoaded: (List<AppUserNotification>) -> Unit) {
            // Only the first page is requested, with page[size]=100, so at most 100 notifications
            // come back.
            Api.GraphitiApi<GraphitiGenericArrayResponse<AppUserNotification>>().getGraphitiCallResults(
                context,
                GraphitiGenericArrayResponse(AppUserNotification::class.java).classType,
                listOf("app_user_notifications"),
                ParamsForGraphitiCallBuilder().apply { setPage("size", 100) }.export(),
                object : Callback<GraphitiGenericArrayResponse<AppUserNotification>>() {
                    override fun success(response: GraphitiGenericArrayResponse<AppUserNotification>) {
                        // A response without data hands an empty list to onLoaded.
                        onLoaded(response.data.orEmpty())
                    }
                }
            )
        }
    }
}
