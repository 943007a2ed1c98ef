/*
 * Answers feature switches from the flag names of the SDK's current user. The context parameter is
 * not used.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import kotlin.jvm.JvmStatic

class FeatureFlagHelper {

    /**
     * Each constant carries the exact flag name that the user's featureFlags are matched against.
     */
    enum class EnumFeatureType(val flagName: String) {
        DISCOVERY_DASHBOARD("discovery_dashboard")
    }

    companion object {

        /** Whether the signed-in user has the feature switched on. */
        @JvmStatic
        fun isFeatureEnabled(context: Context, feature: EnumFeatureType): Boolean {
            // With no signed-in user or no flag list the result is false, because null == true is
            // false.
            return Api.getInstance().user?.featureFlags?.contains(feature.flagName) == true
        }
    }
}
