package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class PrintHelper {
    companion object {

        /**
         * The app's own label for a tariff slot the backend names, or null for a name it does not
         * know.
         */
        @JvmStatic
        fun tariffSlot(context: Context, name: String?): String? {
            val resId = when (name) {
                "day" -> R.string.tariff_slot_day
                "night" -> R.string.tariff_slot_night
                "weekend" -> R.string.tariff_slot_weekend
                else -> return null
            }
            return context.getString(resId)
        }
    }
}
