/*
 * Empties two preference files left by damage reports, one for remote damages and one for local
 * damages. Nothing in this file reads or writes them. Each method only wipes its own file and does
 * not depend on the other.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * The stores of the damage reports of earlier app versions.
 */
class DeprecatedDamageHelper {
    companion object {

        private const val PREFERENCES_KEY_REMOTE_DAMAGES = "PREFERENCES_KEY_REMOTE_DAMAGES"
        private const val PREFERENCES_KEY_LOCAL_DAMAGES = "PREFERENCES_KEY_LOCAL_DAMAGES"

        @JvmStatic
        fun clearOfflineRemoteDamages(context: Context) {
            // clear() drops every key in the file, and apply() commits the change asynchronously.
            context.getSharedPreferences(PREFERENCES_KEY_REMOTE_DAMAGES, Context.MODE_PRIVATE).edit().clear().apply()
        }

        @JvmStatic
        fun clearLocalDamages(context: Context) {
            context.getSharedPreferences(PREFERENCES_KEY_LOCAL_DAMAGES, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
