/*
 * Helpers around a Google map: default bounds read from a string resource, styling, camera moves
 * and zoom, geo intents, coordinate conversion and marker bitmaps. The two public bitmap methods
 * only choose colours and sizes, and both draw through drawPin. drawPin paints, in order, a filled
 * circle, an optional ring, the icon, a badge text and an optional fuel bar, so later layers cover
 * earlier ones. Pixel sizes come from PrintHelper.dpToPx, which scales by the system display
 * density.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polygon
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic
import kotlin.math.ln

class MapHelper {
    companion object {

        /**
         * The region a map shows before it knows better: the service area, from
         * R.string.default_map_bound ("south,west,north,east").
         */
        @JvmStatic
        fun getDefaultMapBound(context: Context): LatLngBounds {
            val (south, west, north, east) = context.getString(R.string.default_map_bound).split(",").map { it.trim().toDouble() }
            // LatLngBounds takes the south-west corner first, then the north-east corner.
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }

        @JvmStatic
        fun setStyleOnMap(context: Context, map: GoogleMap?, styleRes: Int) {
            // A null map is skipped. The style JSON is read from the raw resource.
            map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, styleRes))
        }

        /**
         * A round pin with [icon] in it: primary colour, accent when selected, grey for an empty
         * station; with a fuel bar under it when [fuelLevel] (0 to 100) is known.
         */
        @JvmStatic
        fun getMapIconBitmap(
            context: Context,
            icon: Drawable?,
            fuelLevel: Float?,
            isSelected: Boolean = false,
            iconSizeDp: Int = 24,
            badgeText: String? = null,
            isEmpty: Boolean = false
        ): Bitmap {
            // Selection wins over emptiness, so a selected empty station is drawn in the accent
            // colour.
            val colorRes = when {
                isSelected -> R.color.colorAccent
                isEmpty -> R.color.colorLightGray
                else -> R.color.colorPrimary
            }
            // No stroke colour is passed, so the pin is a plain filled circle.
            return drawPin(context, colorRes, null, icon, badgeText, iconSizeDp, fuelLevel)
        }

        /** A round marker filled with one colour and ringed with another, with [icon] in it. */
        @JvmStatic
        fun getCircleMapIconBitmap(
            context: Context,
            fillColorRes: Int,
            strokeColorRes: Int,
            icon: Drawable?,
            badgeText: String?,
            iconSizeDp: Int?,
            isSelected: Boolean
        ): Bitmap {
            // Without an explicit size, the icon is 28 dp when selected and 20 dp otherwise. No
            // fuel bar is ever drawn here.
            return drawPin(context, fillColorRes, strokeColorRes, icon, badgeText, iconSizeDp ?: if (isSelected) 28 else 20, null)
        }

        private fun drawPin(context: Context, fillColorRes: Int, strokeColorRes: Int?, icon: Drawable?, badgeText: String?, iconSizeDp: Int, fuelLevel: Float?): Bitmap {
            val iconSize = PrintHelper.dpToPx(iconSizeDp)
            // The circle is half again as large as the icon. For example, a 24 dp icon at density
            // 2 is 48 px, giving a 72 px circle.
            val size = iconSize * 3 / 2
            // The bitmap grows 4 dp below the circle only when there is a fuel bar to draw.
            val barHeight = if (fuelLevel != null) PrintHelper.dpToPx(4) else 0
            val bitmap = Bitmap.createBitmap(size, size + barHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val radius = size / 2f
            paint.color = ContextCompat.getColor(context, fillColorRes)
            canvas.drawCircle(radius, radius, radius, paint)
            strokeColorRes?.let {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = PrintHelper.dpToPx(2).toFloat()
                paint.color = ContextCompat.getColor(context, it)
                // The radius is shrunk by half the stroke width, so the whole ring stays inside
                // the bitmap instead of being clipped at its edges.
                canvas.drawCircle(radius, radius, radius - paint.strokeWidth / 2, paint)
                // The paint goes back to fill, so the badge text and fuel bar are drawn solid.
                paint.style = Paint.Style.FILL
            }
            icon?.let {
                // Centres the icon: with a 48 px icon in a 72 px circle, the inset is 12 px on
                // each side. The bounds are set on the passed drawable itself.
                val inset = (size - iconSize) / 2
                it.setBounds(inset, inset, inset + iconSize, inset + iconSize)
                it.draw(canvas)
            }
            badgeText?.let {
                paint.color = ContextCompat.getColor(context, R.color.colorTextLight)
                // The text is half the icon's height. drawText takes a baseline, so lowering it by
                // a third of the text size puts the text near the vertical centre.
                paint.textSize = iconSize / 2f
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText(it, radius, radius + paint.textSize / 3, paint)
            }
            fuelLevel?.let {
                paint.color = ContextCompat.getColor(context, R.color.colorLightGray)
                canvas.drawRect(0f, size.toFloat(), size.toFloat(), (size + barHeight).toFloat(), paint)
                paint.color = ContextCompat.getColor(context, R.color.colorGreen)
                // The green part spans the level's share of the width, with the level clamped to
                // 0..100. For example, 40 on 72 px fills 28.8 px.
                canvas.drawRect(0f, size.toFloat(), size * it.coerceIn(0f, 100f) / 100f, (size + barHeight).toFloat(), paint)
            }
            return bitmap
        }

        /** The zoom at which the circle fills about a screen; one step further out with padding. */
        @JvmStatic
        fun getZoomLevelFromCircle(circle: Circle, withPadding: Boolean): Float {
            // With padding, the radius counts 1.5 times. A 500 m radius maps to zoom 16, and each
            // doubling lowers the zoom by one. So 1000 m gives 15, and 1000 m with padding (1500
            // m) gives about 14.42.
            val scale = (circle.radius + if (withPadding) circle.radius / 2 else 0.0) / 500
            return (16 - ln(scale) / ln(2.0)).toFloat()
        }

        /** Fits the camera to the polygon's points. */
        @JvmStatic
        fun moveMapToPolygon(context: Context, polygon: Polygon, map: GoogleMap?, animate: Boolean, width: Int, height: Int, padding: Int) {
            // An empty polygon returns early, because LatLngBounds.Builder.build throws when no
            // point has been included.
            if (polygon.points.isEmpty()) {
                return
            }
            val bounds = LatLngBounds.Builder().apply { polygon.points.forEach { include(it) } }.build()
            // This overload takes the map's size in pixels explicitly, with the padding in pixels
            // from each edge.
            val update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
            // A null map is skipped in both branches.
            if (animate) map?.animateCamera(update) else map?.moveCamera(update)
        }

        /** Opens the place in a maps app; does nothing without a place or an app for it. */
        @JvmStatic
        fun openGoogleMapsIntent(activity: Activity, latLng: LatLng?, label: String?) {
            latLng ?: return
            val position = "${latLng.latitude},${latLng.longitude}"
            // The query repeats the position with the label in parentheses. For example, 52.5,13.4
            // labelled "Station" gives geo:52.5,13.4?q=52.5%2C13.4(Station).
            val uri = Uri.parse("geo:$position?q=" + Uri.encode(position + (label?.let { "($it)" } ?: "")))
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // Without an app that handles the geo URI, the failure is only logged at warning
                // level.
                RemoteLogHelper.log(android.util.Log.WARN, "No maps app for $uri", "MapHelper", activity.hashCode())
            }
        }

        /** The map position of the SDK's location, when it has both coordinates. */
        @JvmStatic
        fun getMapLatLngFromSDKLocation(location: de.torralix.fleetbutler_sdk.models.Location?): LatLng? {
            // If either coordinate is null, the result is null.
            val lat = location?.lat ?: return null
            val lng = location.lng ?: return null
            return LatLng(lat.toDouble(), lng.toDouble())
        }
    }
}
