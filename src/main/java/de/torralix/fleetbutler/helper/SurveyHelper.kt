/*
 * Keeps the user's in-app survey consent choice in its own private SharedPreferences file and
 * answers whether to ask for consent or act on it. Reads go through getSurveyConsentState, which
 * maps an absent value to UNKNOWN. After clearSurveyConsentState the next read is UNKNOWN again.
 * Whether surveys apply at all comes from a boolean resource.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class SurveyHelper {
    companion object {

        private const val PREFERENCES_KEY_SURVEY_CONSENT = "PREFERENCES_KEY_SURVEY_CONSENT"
        private const val KEY_SURVEY_CONSENT_STATE = "KEY_SURVEY_CONSENT_STATE"
        
        @JvmStatic
        fun getSurveyToolPrivacyUrl(): String {
            return "https://redirects.vendor.example/policies/survicate"
        }

        @JvmStatic
        fun getSurveyConsentState(context: Context): EnumSurveyConsentState {
            val preferences = context.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE)
            val stateStr = preferences.getString(KEY_SURVEY_CONSENT_STATE, null)
            // The stored enum name is parsed with valueOf, so a string that matches no constant
            // throws IllegalArgumentException.
            return if (stateStr != null) EnumSurveyConsentState.valueOf(stateStr) else EnumSurveyConsentState.UNKNOWN
        }

        @JvmStatic
        fun setSurveyConsentState(context: Context, state: EnumSurveyConsentState) {
            val preferences = context.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(KEY_SURVEY_CONSENT_STATE, state.name)
            // apply updates the in-memory preferences at once, so later reads see the new state,
            // and writes to disk in the background.
            editor.apply()
        }

        @JvmStatic
        fun isSurveyConsentRequired(context: Context): Boolean {
            val state = getSurveyConsentState(context)
            // Consent is asked only when surveys are supported and the user either never answered
            // or chose MAYBE_LATER. For example, MAYBE_LATER with support enabled gives true,
            // while DONT_ASK gives false.
            return appSupportsInAppSurvey(context) && (state == EnumSurveyConsentState.UNKNOWN || state == EnumSurveyConsentState.MAYBE_LATER)
        }

        @JvmStatic
        fun isSurveyConsentAgreed(context: Context): Boolean {
            return getSurveyConsentState(context) == EnumSurveyConsentState.AGREED
        }

        @JvmStatic
        fun appSupportsInAppSurvey(context: Context?): Boolean {
            // A null context or null resources yields false.
            return context?.resources?.getBoolean(R.bool.support_in_app_survey) == true
        }

        @JvmStatic
        fun clearSurveyConsentState(context: Context?) {
            context?.let {
                val preferences = it.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE)
                // Clears every key in this preferences file, not only the consent state.
                preferences.edit().clear().apply()
            }
        }
    }

    /**
     * Constants are stored by name, so renaming one makes previously saved values fail to parse.
     */
    enum class EnumSurveyConsentState {
        AGREED,
        DONT_ASK,
        MAYBE_LATER,
        UNKNOWN
    }
}
