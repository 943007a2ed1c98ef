package de.torralix.fleetbutler.helper

import android.app.Application
import android.os.UserManager
import android.util.Log
import kotlin.jvm.JvmStatic

class MemoryLeakFixesHelper {
    companion object {

        /**
         * UserManager caches the context of its first caller; asking for it with the application
         * first keeps it from holding on to an activity. The method is hidden, so it is reached by
         * reflection and a missing one is only logged.
         */
        @JvmStatic
        fun fixUserManager(application: Application) {
            try {
                UserManager::class.java.getMethod("get", android.content.Context::class.java)
                    .invoke(null, application)
            } catch (e: Exception) {
                Log.w("MemoryLeakFixesHelper", "UserManager fix not applied: $e")
            }
        }
    }
}
