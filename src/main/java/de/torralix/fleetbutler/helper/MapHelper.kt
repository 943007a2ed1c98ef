package de.torralix.fleetbutler.helper

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.jvm.JvmStatic

class MapHelper {
    companion object {

        /**
         * The region a map shows before it knows better: the service area around Berlin.
         */
        @JvmStatic
        fun getDefaultMapBound(): LatLngBounds {
            return LatLngBounds(LatLng(52.34, 13.09), LatLng(52.68, 13.76))
        }
    }
}
