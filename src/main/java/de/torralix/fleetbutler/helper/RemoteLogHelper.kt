package de.torralix.fleetbutler.helper

import android.app.Application
import android.util.Log
import kotlin.jvm.JvmStatic

class RemoteLogHelper {
    companion object {

        private const val TAG = "RemoteLog"

        /**
         * Starts the remote log; its lines go to the host's log.
         */
        @JvmStatic
        fun init(application: Application) {
            log(Log.INFO, "Remote log started", application.packageName, application.hashCode())
        }

        /**
         * Logs [text] with the component and the instance hash it came from.
         */
        @JvmStatic
        fun log(priority: Int, text: String, component: String, hash: Int) {
            Log.println(priority, TAG, "$component@$hash: $text")
        }
    }
}
