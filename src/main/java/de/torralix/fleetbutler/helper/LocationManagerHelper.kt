/*
 * Reads the device location through the platform LocationManager, preferring GPS over the network
 * provider. It also converts between Android Location objects and the SDK's Location model, which
 * stores coordinates as floats. requestSingleUpdate returns a cached fix at once and later reports
 * one of three outcomes through LocationCallback: a new location, a timeout after TIMEOUT_MILLIS,
 * or a failure. A separate helper builds square LatLngBounds around a centre point.
 */
package de.torralix.fleetbutler.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import kotlin.jvm.JvmStatic

class LocationManagerHelper {

    interface LocationCallback {
        /**
         * requestSingleUpdate only passes a converted, non-null location here.
         */
        fun onNewLocationAvailable(receivedLocation: de.torralix.fleetbutler_sdk.models.Location?)
        fun onReadLocationFailed()
        /**
         * Called when no fix arrived within TIMEOUT_MILLIS. By then the pending request has
         * already been removed from the manager.
         */
        fun onReadLocationTimeout()
    }

    companion object {

        private const val TIMEOUT_MILLIS = 30_000L
        /**
         * The order matters. getLastKnownLocation checks both providers, while requestSingleUpdate
         * uses the first one that is enabled.
         */
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

        /** The freshest location the device already knows, if any; none without permission. */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getLastKnownLocation(context: Context): Location? {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                // Among the cached fixes, the one with the latest time wins. Providers without a
                // fix are skipped, and if none has one the result is null.
                PROVIDERS.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }

        /**
         * Returns the freshest location the device already knows, and asks for one new fix that
         * reaches [callback]; without a provider or permission the callback hears of the failure.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun requestSingleUpdate(context: Context, callback: LocationCallback): Location? {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                // GPS is used whenever it is enabled, otherwise network. If neither is enabled,
                // the callback hears of the failure at once and no request is made.
                val provider = PROVIDERS.firstOrNull { manager.isProviderEnabled(it) }
                if (provider == null) {
                    callback.onReadLocationFailed()
                } else {
                    val handler = android.os.Handler(Looper.getMainLooper())
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            // The listener is also the token of the timeout message, so removing
                            // messages by it cancels the timeout once a fix arrives.
                            handler.removeCallbacksAndMessages(this)
                            callback.onNewLocationAvailable(getSdkLocationFromAndroidLocation(location))
                        }
                    }
                    // The fix is delivered on the main looper, the same one that runs the timeout
                    // handler, so the two can never run at the same time.
                    manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                    // postAtTime measures time with uptimeMillis. Removing the listener keeps a
                    // late fix from reaching the callback after the timeout has fired.
                    handler.postAtTime({
                        manager.removeUpdates(listener)
                        callback.onReadLocationTimeout()
                    }, listener, android.os.SystemClock.uptimeMillis() + TIMEOUT_MILLIS)
                }
                // The cached fix is returned whatever the request does, so the caller has
                // something at once. It may be older than the coming fix, or null.
                getLastKnownLocation(context)
            } catch (e: SecurityException) {
                callback.onReadLocationFailed()
                null
            }
        }

        @JvmStatic
        fun getAndroidLocationFromSdkLocation(location: de.torralix.fleetbutler_sdk.models.Location?): Location? {
            // If either coordinate is missing, the result is null.
            val lat = location?.lat ?: return null
            val lng = location.lng ?: return null
            // "sdk" is only the provider name stored on the new Location.
            return Location("sdk").apply {
                latitude = lat.toDouble()
                longitude = lng.toDouble()
            }
        }

        private fun getSdkLocationFromAndroidLocation(location: Location) =
            de.torralix.fleetbutler_sdk.models.Location().apply {
                // Narrowing from Double to Float drops some precision from the coordinates.
                lat = location.latitude.toFloat()
                lng = location.longitude.toFloat()
            }

        /** A square of [spanMeters] a side centred on [center]. */
        @JvmStatic
        fun getLocationBoundAroundLocation(center: LatLng, spanMeters: Double): LatLngBounds {
            // The corners lie half a diagonal from the centre. For a 1000 m side that is 500·√2 ≈
            // 707 m.
            val halfDiagonal = spanMeters / 2 * Math.sqrt(2.0)
            // Bearing 225 gives the south-west corner and bearing 45 the north-east corner, the
            // order LatLngBounds expects.
            return LatLngBounds(
                SphericalUtil.computeOffset(center, halfDiagonal, 225.0),
                SphericalUtil.computeOffset(center, halfDiagonal, 45.0)
            )
        }
    }
}
