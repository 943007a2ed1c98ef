/*
 * Shows a settings row for survey consent with a privacy note and a switch. Each bind gives the
 * note its text, a highlighted privacy title and a click that opens the privacy page. It also sets
 * the switch from stored consent and writes any change back through SurveyHelper, so the stored
 * consent is the only state and the view just reflects it.
 */
package de.torralix.fleetbutler.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.SurveyHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;

public class CustomSurveyConsentPreference extends Preference {
    public CustomSurveyConsentPreference(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the custom layout; the others keep the default one, and when the
     * bound layout lacks the ids below, the null checks skip that part of binding.
     */
    public CustomSurveyConsentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_survey_consent);
    }

    public CustomSurveyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSurveyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView additionalInfo = (TextView) holder.findViewById(R.id.additional_info);
        if (additionalInfo != null) {
            Context context = additionalInfo.getContext();
            String privacyTextStylized = context.getString(R.string.survey_consent_privacy_title);
            // The title is passed as a format argument and then searched for again in the result,
            // so the highlighting depends on the title appearing verbatim in the formatted text.
            String text = context.getString(R.string.account_survey_consent_privacy_additional_text, privacyTextStylized);
            additionalInfo.setText(text);
            PrintHelper.setColorOnPartOfTextView(additionalInfo, text, privacyTextStylized, ContextCompat.getColor(context, R.color.colorTextLight), Typeface.BOLD, true);

            additionalInfo.setOnClickListener(view -> WebRoutesHelper.openUrlInChromeTab(context, SurveyHelper.getSurveyToolPrivacyUrl(), false, false));
        }

        SwitchCompat consentSwitch = (SwitchCompat) holder.findViewById(R.id.consent_state);
        if (consentSwitch != null) {
            Context context = consentSwitch.getContext();

            // State is restored before this bind's listener is attached, so restoring it does not
            // call the new listener.
            consentSwitch.setChecked(SurveyHelper.isSurveyConsentAgreed(context));

            consentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    SurveyHelper.setSurveyConsentState(context, SurveyHelper.EnumSurveyConsentState.AGREED);
                } else {
                    // Turning the switch off stores DONT_ASK rather than clearing the choice.
                    SurveyHelper.setSurveyConsentState(context, SurveyHelper.EnumSurveyConsentState.DONT_ASK);
                }
            });
        }
    }
}
