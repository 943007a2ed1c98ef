/*
 * Asks the user for consent to surveys in a rounded modal. A generic hints fragment gets a title,
 * an icon, a description, a privacy note with its link and three buttons, and is placed in the
 * container frame. The fragment reports the tapped button through setResultAndFinish, which stores
 * the matching consent state, passes the code on as this activity's result and closes the screen.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.GenericActionHintsConfig
import de.torralix.fleetbutler.fragments.GenericActionHintsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.SurveyHelper

class SurveyConsentActivity : RoundEdgeModalActivity(), GenericActionHintsFragment.GenericActionHintsFragmentResultHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAccentColorMode()

        val config = GenericActionHintsConfig(
            title = getString(R.string.survey_consent_title),
            iconDrawableId = R.drawable.reviews_24px,
            description = getString(R.string.survey_consent_info_text),

            additionalInfo = getString(R.string.survey_consent_privacy_info_text, getString(R.string.survey_consent_privacy_title)),
            additionalInfoOutstandingTextPart = getString(R.string.survey_consent_privacy_title),
            additionalInfoLink = SurveyHelper.getSurveyToolPrivacyUrl(),

            primaryButtonTitle = getString(R.string.survey_consent_positive_button_title),
            secondaryButtonTitle = getString(R.string.survey_consent_maybe_later_button),
            additionalButtonTitle = getString(R.string.survey_consent_not_again_button)
        )

        // Replace rather than add leaves a single fragment in the frame, even when the activity is
        // recreated and the old fragment is restored first.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_frame, GenericActionHintsFragment.newInstance(config))
            .commit()
    }

    override fun setResultAndFinish(resultCode: Int) {
        // primary: agreed, secondary: maybe later, additional: don't ask again
        when (resultCode) {
            GenericActionHintsFragment.RESULT_PRIMARY_BUTTON_CLICKED -> SurveyHelper.setSurveyConsentState(this, SurveyHelper.EnumSurveyConsentState.AGREED)
            GenericActionHintsFragment.RESULT_SECONDARY_BUTTON_CLICKED -> SurveyHelper.setSurveyConsentState(this, SurveyHelper.EnumSurveyConsentState.MAYBE_LATER)
            GenericActionHintsFragment.RESULT_ADDITIONAL_BUTTON_CLICKED -> SurveyHelper.setSurveyConsentState(this, SurveyHelper.EnumSurveyConsentState.DONT_ASK)
        }

        // Other codes store no consent state but are still passed back to the caller.
        setResult(resultCode)
        // The result is set before the screen closes, so the calling activity receives it.
        finishActivity()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "survey_consent")
    }
}
