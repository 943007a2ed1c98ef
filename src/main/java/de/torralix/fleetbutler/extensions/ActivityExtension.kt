package de.torralix.fleetbutler.extensions

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.kaopiz.kprogresshud.KProgressHUD
import de.torralix.fleetbutler.R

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
