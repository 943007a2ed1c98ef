/*
 * Registers the app's single messages channel on Android 8.0 and later, where notification
 * channels exist. Creating a channel whose id already exists updates it instead of adding a second
 * one.
 */
package de.torralix.fleetbutler.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class NotificationsHelper {
    companion object {

        /**
         * Public, so notifications built elsewhere can post to this channel by its id.
         */
        const val CHANNEL_ID_MESSAGES = "messages"

        @JvmStatic
        fun createNotificationChannels(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val channel = NotificationChannel(
                CHANNEL_ID_MESSAGES,
                context.getString(R.string.notification_channel_messages),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // The cast is to a nullable type, so a missing service skips channel creation.
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.createNotificationChannel(channel)
        }
    }
}
