/*
 * The layout is styled from the arguments, and one confirm button sends the entered text down one
 * of two paths chosen by the entry-mode flag. Setting a PIN compares the repeat against a first
 * entry held in memory. Checking a PIN keeps the wrong-attempt counter and the lock end time in
 * private shared preferences, so both outlive the screen. Each path returns the message to show,
 * and null clears it.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.UserPinActivity

/**
 * Sets the user's PIN (entered twice), or in PIN entry mode checks it. After
 * BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS wrong entries the PIN is refused for
 * BuildConfig.PIN_INVALIDATION_MINUTES. A correct PIN finishes the screen with RESULT_SUCCESS and,
 * for the biometric allowance, records that biometrics may stand in for the PIN.
 */
class IntroUserPinFragment : Fragment() {

    /**
     * The first of the two entries while setting a PIN; null means the next entry is taken as the
     * first.
     */
    private var mFirstEntry: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro_user_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        val textColor = ContextCompat.getColor(requireContext(), arguments.getInt(ARGUMENT_TEXT_COLOR))

        view.findViewById<ImageView>(R.id.image).setImageResource(arguments.getInt(ARGUMENT_IMAGE))
        view.findViewById<TextView>(R.id.title).apply {
            text = arguments.getString(ARGUMENT_TITLE)
            setTextColor(textColor)
        }
        view.findViewById<TextView>(R.id.info_text).apply {
            text = arguments.getString(ARGUMENT_INFO_TEXT)
            setTextColor(textColor)
        }
        val pinInput = view.findViewById<EditText>(R.id.pin_input)
        view.findViewById<TextView>(R.id.confirm).apply {
            backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, arguments.getInt(ARGUMENT_ACCENT_COLOR)))
            setOnClickListener {
                val pin = pinInput.text.toString()
                // The field is emptied before checking, so each attempt starts from a blank input
                // whatever the outcome.
                pinInput.text.clear()
                view.findViewById<TextView>(R.id.message).text =
                    if (arguments.getBoolean(ARGUMENT_PIN_ENTRY_MODE)) checkPin(pin) else setPin(pin)
            }
        }
    }

    /** Returns the message to show, or null when the PIN is set. */
    private fun setPin(pin: String): String? {
        val firstEntry = mFirstEntry
        return when {
            // Length is checked first, so a short entry leaves a stored first entry in place.
            pin.length < MIN_PIN_LENGTH -> getString(R.string.user_pin_too_short)
            firstEntry == null -> {
                mFirstEntry = pin
                getString(R.string.user_pin_repeat)
            }
            firstEntry != pin -> {
                // A mismatch discards the first entry, so the user starts over with two new
                // entries.
                mFirstEntry = null
                getString(R.string.user_pin_mismatch)
            }
            else -> {
                // Storing a new PIN also resets the wrong-attempt counter; the preferences are
                // written before the screen finishes.
                preferences(requireContext()).edit().putString(KEY_PIN, pin).putInt(KEY_INCORRECT_ATTEMPTS, 0).apply()
                finishWithSuccess()
                null
            }
        }
    }

    /** Returns the message to show, or null when the PIN is correct. */
    private fun checkPin(pin: String): String? {
        val preferences = preferences(requireContext())
        // Remaining lock time in milliseconds; zero or less when no lock was set or it has run
        // out.
        val lockedMillis = preferences.getLong(KEY_LOCKED_UNTIL, 0) - System.currentTimeMillis()
        if (lockedMillis > 0) {
            // Rounded up to whole minutes: 90,000 ms left gives 90,000 / 60,000 + 1 = 2. While
            // locked, even the right PIN is refused and no attempt is counted.
            return getString(R.string.user_pin_locked, (lockedMillis / 60_000 + 1).toInt())
        }
        // With no PIN stored, the comparison is against null and never matches, so every entry
        // counts as wrong.
        if (pin == preferences.getString(KEY_PIN, null)) {
            val editor = preferences.edit().putInt(KEY_INCORRECT_ATTEMPTS, 0)
            // Only in biometric allowance mode does a correct PIN also set the biometric flag; the
            // counter resets either way.
            if (requireArguments().getBoolean(ARGUMENT_BIOMETRIC_ALLOWANCE_MODE)) {
                editor.putBoolean(KEY_BIOMETRIC_ALLOWED, true)
            }
            editor.apply()
            finishWithSuccess()
            return null
        }
        val attempts = preferences.getInt(KEY_INCORRECT_ATTEMPTS, 0) + 1
        // With an allowance of 3, for example, 2 stored wrong attempts plus this one make 3, which
        // locks; 1 stored makes 2, which is saved and reports 1 left. Reaching the limit resets
        // the counter, so the full allowance is available again once the lock ends.
        if (attempts >= BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS) {
            preferences.edit()
                .putInt(KEY_INCORRECT_ATTEMPTS, 0)
                .putLong(KEY_LOCKED_UNTIL, System.currentTimeMillis() + BuildConfig.PIN_INVALIDATION_MINUTES * 60_000L)
                .apply()
            return getString(R.string.user_pin_locked, BuildConfig.PIN_INVALIDATION_MINUTES)
        }
        preferences.edit().putInt(KEY_INCORRECT_ATTEMPTS, attempts).apply()
        return getString(R.string.user_pin_incorrect, BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS - attempts)
    }

    private fun finishWithSuccess() {
        // Does nothing when the host is not a UserPinActivity, though the preferences have already
        // been written.
        val activity = activity as? UserPinActivity ?: return
        activity.setResult(UserPinActivity.RESULT_SUCCESS)
        activity.finishActivity()
    }

    companion object {
        private const val ARGUMENT_ACCENT_COLOR = "ARGUMENT_ACCENT_COLOR"
        private const val ARGUMENT_TEXT_COLOR = "ARGUMENT_TEXT_COLOR"
        private const val ARGUMENT_IMAGE = "ARGUMENT_IMAGE"
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_INFO_TEXT = "ARGUMENT_INFO_TEXT"
        private const val ARGUMENT_PIN_ENTRY_MODE = "ARGUMENT_PIN_ENTRY_MODE"
        private const val ARGUMENT_BIOMETRIC_ALLOWANCE_MODE = "ARGUMENT_BIOMETRIC_ALLOWANCE_MODE"

        private const val PREFERENCES_KEY_USER_PIN = "PREFERENCES_KEY_USER_PIN"
        private const val KEY_PIN = "KEY_PIN"
        private const val KEY_INCORRECT_ATTEMPTS = "KEY_INCORRECT_ATTEMPTS"
        private const val KEY_LOCKED_UNTIL = "KEY_LOCKED_UNTIL"
        private const val KEY_BIOMETRIC_ALLOWED = "KEY_BIOMETRIC_ALLOWED"
        private const val MIN_PIN_LENGTH = 4

        /**
         * All PIN state lives in this one private preferences file, shared by every instance of
         * the fragment.
         */
        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES_KEY_USER_PIN, Context.MODE_PRIVATE)

        fun newInstance(
            accentColorRes: Int,
            textColorRes: Int,
            imageRes: Int,
            title: String,
            infoText: String,
            isPinEntryMode: Boolean,
            isBiometricAllowancePinEntryMode: Boolean
        ): IntroUserPinFragment {
            return IntroUserPinFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGUMENT_ACCENT_COLOR, accentColorRes)
                    putInt(ARGUMENT_TEXT_COLOR, textColorRes)
                    putInt(ARGUMENT_IMAGE, imageRes)
                    putString(ARGUMENT_TITLE, title)
                    putString(ARGUMENT_INFO_TEXT, infoText)
                    putBoolean(ARGUMENT_PIN_ENTRY_MODE, isPinEntryMode)
                    putBoolean(ARGUMENT_BIOMETRIC_ALLOWANCE_MODE, isBiometricAllowancePinEntryMode)
                }
            }
        }
    }
}
