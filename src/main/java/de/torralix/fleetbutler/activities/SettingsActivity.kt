/*
 * Shows the preference screen from R.xml.preferences inside a fragment. The survey consent row is
 * hidden where SurveyHelper reports that in-app surveys are not supported.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.SurveyHelper

/**
 * The app's settings; the survey consent row shows only where the app supports in-app surveys.
 */
class SettingsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbarWithHome()
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "settings")
    }

    /**
     * Toolbar up finishes through the transition helper rather than the default navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            // If the preferences lack this key, findPreference gives null and nothing changes.
            findPreference<Preference>("survey_consent")?.isVisible = SurveyHelper.appSupportsInAppSurvey(context)
        }
    }
}
