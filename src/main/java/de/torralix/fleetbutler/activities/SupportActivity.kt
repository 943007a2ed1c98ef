/*
 * Shows the support screen: three tappable rows lead to the help center, a Convadis log upload and
 * the licenses screen, and a text view shows the build's version name and code. Up navigation
 * closes the screen through the base class's transition helper.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.moqo.devices.external.convadis.Connection
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import java.util.Locale

class SupportActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support)

        setupToolbarWithHome()

        findViewById<View>(R.id.open_help_center).setOnClickListener {
            openHelpCenter()
        }
        findViewById<View>(R.id.push_logs).setOnClickListener {
            pushLogs()
        }
        findViewById<View>(R.id.licenses).setOnClickListener {
            openLicenses()
        }

        // Display app version number
        val appVersionElement = findViewById<TextView>(R.id.app_version)
        // Joins the localized label, the version name and the version code, so label L, name N and
        // code C render as "L: N (C)".
        val appVersion = String.format(Locale.getDefault(), "%s: %s (%s)", getString(R.string.help_app_version_label),
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        appVersionElement.text = appVersion
    }


    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "help")
    }

    override fun onSupportNavigateUp(): Boolean {
        // The screen is closed here, and the false return reports the up action as unhandled to
        // the caller.
        overridePendingTransitionAndFinish()
        return false
    }

    private fun openHelpCenter() {
        StaticRedirectsHelper.openHelpCenter(this)
    }

    private fun openLicenses() {
        startActivity(Intent(this, LicensesActivity::class.java))
        // The licenses screen slides in from the right while this one holds still underneath it.
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * Pushes the internal logs of the Convadis connect module; shows an alert if that fails
     */
    private fun pushLogs() {
        // Every Exception subtype is caught, whatever its cause, and answered with the same fixed
        // message about a missing Convadis booking.
        try {
            Connection.pushInternalLogs(this)
        } catch (e: Exception) {
            AcknowledgementHelper.showAlertDialog(this,"Pushing logs failed!!", "You need to at least create one Convadis booking to use this.")
        }
    }
}
