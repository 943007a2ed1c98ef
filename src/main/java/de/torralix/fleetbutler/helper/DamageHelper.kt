package de.torralix.fleetbutler.helper

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * The damage protocol kept on the device until the backend has it.
 */
class DamageHelper {
    companion object {

        private const val PREFERENCES_KEY_REMOTE_DAMAGE_PROTOCOL = "PREFERENCES_KEY_REMOTE_DAMAGE_PROTOCOL"

        @JvmStatic
        fun clearOfflineRemoteDamageProtocol(context: Context) {
            context.getSharedPreferences(PREFERENCES_KEY_REMOTE_DAMAGE_PROTOCOL, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
