package de.torralix.fleetbutler.helper

import android.app.Activity
import android.util.Log
import kotlin.jvm.JvmStatic

class AnalyticsHelper {
    companion object {

        /**
         * Records that [activity] shows the screen [screenName], through the remote log.
         */
        @JvmStatic
        fun trackCustomScreen(activity: Activity, screenName: String) {
            RemoteLogHelper.log(Log.INFO, "Screen: $screenName", activity.javaClass.simpleName, activity.hashCode())
        }
    }
}
