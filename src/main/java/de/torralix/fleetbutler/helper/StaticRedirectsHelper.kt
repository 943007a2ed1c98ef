/*
 * Opens fixed pages of the host site through WebRoutesHelper.openUrlInChromeTab, appending the app
 * id on both pages. Only the suggested team registration sets expectAppId.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import de.torralix.fleetbutler.BuildConfig
import kotlin.jvm.JvmStatic

class StaticRedirectsHelper {
    companion object {

        @JvmStatic
        fun openHelpCenter(activity: Activity) {
            // The page address is BuildConfig.HOST_URL followed by "/help".
            WebRoutesHelper.openUrlInChromeTab(activity, "${BuildConfig.HOST_URL}/help", appendAppId = true, expectAppId = false)
        }

        /**
         * The registration page of the team the service suggests to new users.
         */
        @JvmStatic
        fun openSuggestedTeamRegistration(activity: Activity) {
            WebRoutesHelper.openUrlInChromeTab(activity, "${BuildConfig.HOST_URL}/teams/suggested/registration", appendAppId = true, expectAppId = true)
        }
    }
}
