package de.torralix.fleetbutler.activities

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Launches a coroutine job that waits for the given delay and then checks
 * the discovery data to show the discovery callout.
 * @param delayMillis The delay before checking the discovery data (in milliseconds)
 */
fun StationBasedMapDashboardActivity.showDiscoveryCalloutWithDelay(delayMillis: Long) {
    // lifecycleScope cancels the delay when the activity is destroyed, so the check never runs
    // after that.
    lifecycleScope.launch {
        delay(delayMillis)
        checkDiscoveryDataAndShowCallout()
    }
}
