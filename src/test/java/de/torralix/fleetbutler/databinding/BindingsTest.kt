/*
 * Checks that three screens' layouts inflate through their generated view bindings, and that each
 * binding field points at the very view found by id in the inflated tree. One plain Activity built
 * by Robolectric supplies the inflater for all three.
 */
package de.torralix.fleetbutler.databinding

import android.app.Activity
import android.view.LayoutInflater
import de.torralix.fleetbutler.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun layoutsOfOtherScreensInflateAndBind() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // The theme is set before the inflater is taken and used, so attributes the layouts read
        // from the theme resolve against AppTheme.
        activity.setTheme(R.style.AppTheme)
        val inflater = LayoutInflater.from(activity)

        val carpool = ActivityCarpoolDetailsBinding.inflate(inflater)
        assertSame(carpool.root, carpool.contentLayout)
        assertSame(carpool.carpoolHeaderLayout.root, carpool.root.findViewById(R.id.carpool_header_layout))
        assertSame(carpool.mapHints.root, carpool.root.findViewById(R.id.map_hints))

        val startBooking = ActivityStartBookingStateBinding.inflate(inflater)
        assertSame(startBooking.root, startBooking.parentLayout)
        assertSame(startBooking.stateProgress, startBooking.root.findViewById(R.id.state_progress))

        val dashboard = LayoutDashboardContentBinding.inflate(inflater)
        assertSame(dashboard.root, dashboard.coordinatorLayout)
        assertSame(dashboard.toolbar, dashboard.root.findViewById(R.id.toolbar))
    }
}
