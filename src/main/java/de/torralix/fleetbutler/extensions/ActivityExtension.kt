package de.torralix.fleetbutler.extensions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.kaopiz.kprogresshud.KProgressHUD
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AvailabilityCalendarActivity
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Api
import java.util.Calendar

/**
 * The progress HUD the screen shows while it waits; it cannot be cancelled by the user.
 */
fun Activity.setupGlobalProgressView(): KProgressHUD = KProgressHUD.create(this)

/**
 * True once the screen is finishing or destroyed, when no dialog may be shown on it any more.
 */
fun Activity.isNoMoreValid(): Boolean = isFinishing || isDestroyed

/**
 * Makes the layout's R.id.toolbar the action bar, with the Up arrow.
 */
fun AppCompatActivity.setupToolbarWithHome() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

/**
 * Makes the layout's R.id.toolbar the action bar, without the Up arrow.
 */
fun AppCompatActivity.setupToolbarWithoutHome() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(false)
}

fun Activity.overridePendingTransitionOpen(enterAnim: Int, exitAnim: Int) {
    overridePendingTransition(enterAnim, exitAnim)
}

/**
 * Opens the car's availability calendar for the range and scope, with the parameters the car was
 * fetched with.
 */
fun Activity.openCreateBooking(
    vehicle: GraphitiVehicle,
    from: Calendar?,
    until: Calendar?,
    isPrivate: Boolean = TeamHelper.isDefaultModePrivate(),
    params: Api.ParamsForGetCarBuilder? = null
) {
    val intent = Intent(this, AvailabilityCalendarActivity::class.java)
        .putExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, vehicle.id ?: return)
        .putExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_FROM, from)
        .putExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_UNTIL, until)
        .putExtra(AvailabilityCalendarActivity.ARGUMENT_IS_PRIVATE, isPrivate)
        .putExtra(AvailabilityCalendarActivity.ARGUMENT_PARAMS_FOR_GET_CAR, params?.export())
    startActivity(intent)
}
