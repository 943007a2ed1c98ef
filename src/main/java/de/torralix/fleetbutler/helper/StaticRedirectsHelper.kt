package de.torralix.fleetbutler.helper

import android.app.Activity
import de.torralix.fleetbutler.BuildConfig
import kotlin.jvm.JvmStatic

class StaticRedirectsHelper {
    companion object {

        @JvmStatic
        fun openHelpCenter(activity: Activity) {
            WebRoutesHelper.openUrlInChromeTab(activity, "${BuildConfig.HOST_URL}/help", appendAppId = true, expectAppId = false)
        }
    }
}
