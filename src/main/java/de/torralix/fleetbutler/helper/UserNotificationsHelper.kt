package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.AppUserNotification
import kotlin.jvm.JvmStatic

class UserNotificationsHelper {
    companion object {

        /** How many of the notifications are unread. */
        @JvmStatic
        fun getNotificationBadgeNumber(notifications: List<AppUserNotification>): Int {
            return notifications.count { it.read != true }
        }
    }
}
