/*
 * Shows a hint screen built from a GenericActionHintsConfig and reports which button the user
 * tapped to the hosting activity. newInstance stores the config in the arguments Bundle, onCreate
 * reads it back into the lateinit config field, and onCreateView fills the layout from it, hiding
 * optional parts whose text is null or empty. A button click calls setResultAndFinish with one of
 * the RESULT_ constants, but only when the activity implements
 * GenericActionHintsFragmentResultHandler; otherwise the click does nothing. The fragment has to
 * be created through newInstance, because onCreateView reads config unconditionally.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper

/*
Pass fully built GenericActionHintsConfig to GenericActionHintsFragment to build dialog views.
 */
class GenericActionHintsFragment: Fragment() {
    /**
     * The fragment reaches this by casting activity, so a host that does not implement it never
     * hears about clicks.
     */
    interface GenericActionHintsFragmentResultHandler {
        fun setResultAndFinish(resultCode: Int)
    }

    /**
     * Assigned only in onCreate from the arguments. Reading it when the arguments lack
     * ARGUMENT_CONFIG throws for an uninitialized lateinit.
     */
    private lateinit var config: GenericActionHintsConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fragment arguments are kept across fragment recreation, so reading them here restores
        // the same config after a configuration change.
        arguments?.getParcelable<GenericActionHintsConfig>(ARGUMENT_CONFIG)?.let {
            config = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val returnView = inflater.inflate(R.layout.fragment_generic_action_hints, container, false)

        // title
        val title = returnView.findViewById<TextView>(R.id.title)
        title.text = config.title

        // icon
        val icon = returnView.findViewById<ImageView>(R.id.image)
        // A null id or -1 leaves whatever image the layout already defines; any other value
        // replaces it.
        config.iconDrawableId?.let { drawableId ->
            if (drawableId != -1) {
                icon.setImageResource(drawableId)
            }
        }

        // description
        val description = returnView.findViewById<TextView>(R.id.description)
        description.text = config.description

        // additional info without link
        val additionalInfo = returnView.findViewById<TextView>(R.id.additional_info)
        // The text is shown only when it is non-empty. Part of it is recoloured through
        // PrintHelper only if additionalInfoOutstandingTextPart is non-null and a context is
        // attached.
        if (!config.additionalInfo.isNullOrEmpty()) {
            additionalInfo.text = config.additionalInfo
            config.additionalInfoOutstandingTextPart?.let { importantTextPart ->
                context?.let { context ->
                    PrintHelper.setColorOnPartOfTextView(
                        view = additionalInfo,
                        description = config.additionalInfo!!,
                        importantTextPart = importantTextPart,
                        color = ContextCompat.getColor(context, R.color.colorPrimary),
                        addOffset = 1,
                        addQuotesForDescription = true
                    )
                }
            }
        } else {
            additionalInfo.visibility = View.GONE
        }

        // additional info with link
        val additionalInfoLink = config.additionalInfoLink
        // The listener goes on the additional info view even when that view was set to GONE above.
        // A GONE view receives no taps, so the link only opens when additionalInfo text is
        // present.
        if (additionalInfoLink != null) {
            additionalInfo?.setOnClickListener {
                WebRoutesHelper.openUrlInChromeTab(
                    context = context,
                    url = additionalInfoLink,
                    appendAppId = false,
                    expectAppId = false
                )
            }
        }

        // primary button
        val primaryButton = returnView.findViewById<MaterialButton>(R.id.primary_button)
        // Unlike the secondary and additional buttons, the primary button is never hidden and gets
        // its listener even when its title is null.
        primaryButton.text = config.primaryButtonTitle
        primaryButton.setOnClickListener {
            (activity as? GenericActionHintsFragmentResultHandler)?.setResultAndFinish(RESULT_PRIMARY_BUTTON_CLICKED)
        }

        // secondary button
        val secondaryButton = returnView.findViewById<MaterialButton>(R.id.secondary_button)
        // A title of null or "" hides the button and attaches no listener, so that result code can
        // never be sent.
        if (!config.secondaryButtonTitle.isNullOrEmpty()) {
            secondaryButton.text = config.secondaryButtonTitle
            secondaryButton.setOnClickListener {
                (activity as? GenericActionHintsFragmentResultHandler)?.setResultAndFinish(RESULT_SECONDARY_BUTTON_CLICKED)
            }
        } else {
            secondaryButton.visibility = View.GONE
        }

        // additional button
        val additionalButton = returnView.findViewById<MaterialButton>(R.id.additional_button)
        if (!config.additionalButtonTitle.isNullOrEmpty()) {
            additionalButton.text = config.additionalButtonTitle
            additionalButton.setOnClickListener {
                (activity as? GenericActionHintsFragmentResultHandler)?.setResultAndFinish(RESULT_ADDITIONAL_BUTTON_CLICKED)
            }
        } else {
            additionalButton.visibility = View.GONE
        }

        // light mode
        context?.let {
            if (config.isLightMode) {
                title.setTextColor(ContextCompat.getColor(it, R.color.colorTextDark))
                description.setTextColor(ContextCompat.getColor(it, R.color.colorTextDark))

                // buttons
                primaryButton.backgroundTintList = ContextCompat.getColorStateList(it, R.color.colorAccent)
                primaryButton.strokeColor = ContextCompat.getColorStateList(it, R.color.colorPrimary)
                primaryButton.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))

                additionalButton.backgroundTintList = ContextCompat.getColorStateList(it, R.color.colorPrimary)
                additionalButton.strokeColor = ContextCompat.getColorStateList(it, R.color.colorAccent)
                additionalButton.setTextColor(ContextCompat.getColor(it, R.color.colorAccent))

                secondaryButton.backgroundTintList = ContextCompat.getColorStateList(it, R.color.colorPrimary)
                secondaryButton.strokeColor = ContextCompat.getColorStateList(it, R.color.colorPrimary)
                secondaryButton.setTextColor(ContextCompat.getColor(it, R.color.colorAccent))
            }

            if (config.hasSimpleIcon) {
                // For a simple icon, the view is sized to 64 dp square, converted with
                // PrintHelper.dpToPx. Assigning layoutParams back makes the view lay out again
                // with the new size.
                icon.layoutParams = icon.layoutParams.also { lp: ViewGroup.LayoutParams ->
                    lp.width = PrintHelper.dpToPx(64)
                    lp.height = PrintHelper.dpToPx(64)
                }
                // The tint mirrors the mode: accent on light backgrounds, primary otherwise.
                icon.imageTintList = if (config.isLightMode) {
                    ContextCompat.getColorStateList(it, R.color.colorAccent)
                } else {
                    ContextCompat.getColorStateList(it, R.color.colorPrimary)
                }
            }
        }

        return returnView
    }

    companion object {
        private const val ARGUMENT_CONFIG = "ARGUMENT_CONFIG"
        /**
         * These three distinct codes are what setResultAndFinish receives, and the host compares
         * against these constants.
         */
        const val RESULT_PRIMARY_BUTTON_CLICKED = 11
        const val RESULT_SECONDARY_BUTTON_CLICKED = 22
        const val RESULT_ADDITIONAL_BUTTON_CLICKED = 33

        /**
         * The config goes into a fresh Bundle under ARGUMENT_CONFIG, the key that onCreate reads.
         */
        fun newInstance(config: GenericActionHintsConfig): GenericActionHintsFragment {
            return GenericActionHintsFragment().also { fragment ->
                fragment.arguments = Bundle().also { bundle ->
                    bundle.putParcelable(ARGUMENT_CONFIG, config)
                }
            }
        }
    }
}
