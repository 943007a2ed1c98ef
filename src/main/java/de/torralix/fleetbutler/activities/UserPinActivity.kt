/*
 * Hosts the PIN intro fragment in a modal screen with a dark status bar. Two boolean intent
 * extras, each false when absent, choose whether the fragment runs in PIN entry mode and whether
 * that entry is for allowing biometrics. They are read once in onCreate and handed to the fragment
 * along with fixed colors, an image and texts. The close button, and any other caller of
 * finishActivity, ends the screen with the exit transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroUserPinFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class UserPinActivity : ModalBluetoothConnectionAwareActivity() {

    private var mIsPinEntryMode = false
    private var mIsBiometricAllowancePinEntryMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_pin)

        adjustBottomPadding(findViewById<View>(R.id.content_layout), 8)
        setDarkStatusBar()

        mIsPinEntryMode = intent.getBooleanExtra(ARGUMENT_PIN_ENTRY_MODE, false)
        mIsBiometricAllowancePinEntryMode = intent.getBooleanExtra(ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE, false)
        val pinTitle = getString(R.string.intro_screen_pin_title_label)
        val pinInfoText = getString(R.string.intro_screen_pin_info_text)

        val introFragment = IntroUserPinFragment.newInstance(
            R.color.colorAccent, R.color.colorTextDark, R.drawable.img_lock_3d_image,
            pinTitle, pinInfoText, mIsPinEntryMode, mIsBiometricAllowancePinEntryMode)

        supportFragmentManager.beginTransaction().replace(R.id.frame, introFragment).commit()

        findViewById<View>(R.id.close).setOnClickListener {
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "user_pin")
    }

    /**
     * Public, so code outside this class can close the screen the same way the close button does.
     */
    fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

    companion object {
        const val ARGUMENT_PIN_ENTRY_MODE = "ARGUMENT_PIN_ENTRY_MODE"
        const val ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE = "ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE"
        const val RESULT_SUCCESS = 1
    }
}
