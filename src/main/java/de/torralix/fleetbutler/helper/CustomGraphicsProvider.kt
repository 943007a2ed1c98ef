package de.torralix.fleetbutler.helper

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Marker
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import kotlin.jvm.JvmStatic

/**
 * The icons drawn into the map's markers.
 */
class CustomGraphicsProvider {
    companion object {

        /** A van or a car, by the backend's vehicle type. */
        @JvmStatic
        fun vehicleSimpleIcon(context: Context, vehicleType: String?): Drawable? {
            return ContextCompat.getDrawable(context, if (vehicleType == "van") R.drawable.ic_vehicle_van else R.drawable.ic_vehicle_car)
        }

        /** One unavailable vehicle, or a group of them; light on a selected marker. */
        @JvmStatic
        fun getUnavailableVehicleMarkerIcon(context: Context, marker: Marker, isSelected: Boolean): Drawable? {
            val isGroup = marker.tag is StationBasedMapDashboardActivity.UnavailableVehiclesGroup
            val icon = ContextCompat.getDrawable(context, if (isGroup) R.drawable.ic_vehicles_unavailable_group else R.drawable.ic_vehicle_unavailable)
            if (isSelected) {
                icon?.mutate()?.setTint(ContextCompat.getColor(context, R.color.colorTextLight))
            }
            return icon
        }
    }
}
