package de.torralix.fleetbutler.helper

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import de.torralix.fleetbutler.BuildConfig
import kotlin.jvm.JvmStatic

class WebRoutesHelper {
    companion object {

        /**
         * Opens [url] in a browser tab. [appendAppId] adds the app id as the query parameter
         * app_id; [expectAppId] tells the page, as expect_app_id, to hand it back when it returns
         * to the app.
         */
        @JvmStatic
        fun openUrlInChromeTab(context: Context?, url: String, appendAppId: Boolean, expectAppId: Boolean) {
            if (context == null) {
                return
            }
            val builder = Uri.parse(url).buildUpon()
            if (appendAppId) {
                builder.appendQueryParameter("app_id", BuildConfig.APPLICATION_ID)
            }
            if (expectAppId) {
                builder.appendQueryParameter("expect_app_id", "true")
            }
            CustomTabsIntent.Builder().build().launchUrl(context, builder.build())
        }
    }
}
