/*
 * Shows a static licence layout under a toolbar with a home button; up finishes with the
 * slide-out-to-right exit.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * Lists the open-source libraries the app ships with their licences.
 */
class LicensesActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_licenses)
        setupToolbarWithHome()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "licenses")
    }

    override fun onSupportNavigateUp(): Boolean {
        // The activity has already finished itself, so false is returned and no further navigation
        // runs.
        overridePendingTransitionAndFinish()
        return false
    }
}
