package de.torralix.fleetbutler.extensions

import android.util.TypedValue
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar

/** The theme's ripple as the view's touch feedback. */
fun View.addBackgroundRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

/** The bounds grown by [degrees] on every side. */
fun LatLngBounds.expandByDegrees(degrees: Double): LatLngBounds {
    return LatLngBounds(
        LatLng(southwest.latitude - degrees, southwest.longitude - degrees),
        LatLng(northeast.latitude + degrees, northeast.longitude + degrees)
    )
}

/** Drops the seconds and milliseconds. */
fun Calendar.removeSeconds() {
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** Hides the sheet; it must be hideable to be hidden. */
fun BottomSheetBehavior<*>.setHidden() {
    isHideable = true
    state = BottomSheetBehavior.STATE_HIDDEN
}
