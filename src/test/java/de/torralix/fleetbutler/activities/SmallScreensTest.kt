/*
 * Robolectric tests that drive several small screens through their views and check what each one
 * starts, returns and stores: the help screen, the survey consent modal and its settings switch,
 * the user PIN screen and the image capture screen. Each test opens its activity with the shared
 * open helper, presses views with performClick, then reads started intents, the result code and
 * the finishing state from the activity's shadow. Consent and PIN state are read back through
 * SurveyHelper and shared preferences, so within a test the order of clicks decides what is
 * expected next.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.SurveyHelper.EnumSurveyConsentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import de.torralix.fleetbutler.clearFileProviderCache
import de.torralix.fleetbutler.laidOut
import de.torralix.fleetbutler.open
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {

    /**
     * Runs clearFileProviderCache before every test rather than once for the class.
     */
    @Before
    fun forgetFileProviderRoots() = clearFileProviderCache()

    @Test
    fun helpScreenShowsVersionAndOpensHelpCenterLicensesAndLogs() {
        val activity = open(SupportActivity::class.java)
        // The version text is compared in full, so any change to the version name or code fails
        // this assertion.
        assertEquals("App version: 203.6.2 (101010)", activity.findViewById<TextView>(R.id.app_version).text.toString())

        activity.findViewById<TextView>(R.id.open_help_center).performClick()
        // nextStartedActivity pops the oldest start queued since the last read, so each click here
        // is followed by exactly one read to keep the queue in step.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://portal.fleet.example/help?app_id=au.acmecar.classic.client101", browser.dataString)

        activity.findViewById<TextView>(R.id.licenses).performClick()
        val licenses = shadowOf(activity).nextStartedActivity
        assertEquals(LicensesActivity::class.java.name, licenses.component!!.className)
        // The intent the help screen produced is fed back into open, so the licenses list is built
        // from exactly what was started; its adapter must hold eight entries.
        assertEquals(8, open(LicensesActivity::class.java, licenses).findViewById<ListView>(R.id.list).adapter.count)

        activity.findViewById<TextView>(R.id.push_logs).performClick()
        // The logs click starts no screen here but shows an alert; getLatestDialog returns the
        // last dialog shown, cast to the AppCompat type the screen uses.
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(alert.isShowing)
        assertEquals("You need to at least create one Convadis booking to use this.",
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun surveyConsentButtonsStoreTheStateAndReturnTheirCode() {
        // Each entry pairs a button id with the result code the modal must return and the consent
        // state it must store.
        val expected = listOf(
            R.id.primary_button to (11 to EnumSurveyConsentState.AGREED),
            R.id.secondary_button to (22 to EnumSurveyConsentState.MAYBE_LATER),
            R.id.additional_button to (33 to EnumSurveyConsentState.DONT_ASK)
        )
        for ((button, result) in expected) {
            // A new activity is opened for each button because every button click finishes it.
            val activity = open(SurveyConsentActivity::class.java)
            assertEquals(activity.getString(R.string.survey_consent_title), activity.findViewById<TextView>(R.id.title).text.toString())
            val privacy = activity.findViewById<TextView>(R.id.additional_info)
            assertTrue(privacy.text.contains("\"privacy policy\""))
            privacy.performClick()
            // The privacy link must start a view of the URL SurveyHelper supplies, compared by its
            // data string.
            assertEquals(SurveyHelper.getSurveyToolPrivacyUrl(), shadowOf(activity).nextStartedActivity.dataString)

            activity.findViewById<TextView>(button).performClick()
            assertEquals(result.first, shadowOf(activity).resultCode)
            assertTrue(activity.isFinishing)
            // The stored state is read back after finishing, so the click must have saved it
            // before closing.
            assertEquals(result.second, SurveyHelper.getSurveyConsentState(activity))
        }
    }

    @Test
    fun surveyConsentSettingShowsAndStoresTheConsent() {
        // AGREED is stored before opening so that the switch starts checked.
        SurveyHelper.setSurveyConsentState(org.robolectric.RuntimeEnvironment.getApplication(), EnumSurveyConsentState.AGREED)
        val activity = open(SettingsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)
        // The preference rows are children of the recycler view, so it is laid out before any row
        // can be found by id.
        list.laidOut()
        val switch = list.findViewById<SwitchCompat>(R.id.consent_state)
        assertTrue(switch.isChecked)
        // Switching off stores DONT_ASK rather than MAYBE_LATER; switching on again stores AGREED.
        switch.performClick()
        assertEquals(EnumSurveyConsentState.DONT_ASK, SurveyHelper.getSurveyConsentState(activity))
        switch.performClick()
        assertEquals(EnumSurveyConsentState.AGREED, SurveyHelper.getSurveyConsentState(activity))

        list.findViewById<TextView>(R.id.additional_info).performClick()
        assertEquals(SurveyHelper.getSurveyToolPrivacyUrl(), shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * Types the PIN, presses confirm and returns the message the screen shows after that press, so
     * each step's feedback can be asserted.
     */
    private fun enterPin(activity: Activity, pin: String): String {
        activity.findViewById<EditText>(R.id.pin_input).setText(pin)
        activity.findViewById<TextView>(R.id.confirm).performClick()
        return activity.findViewById<TextView>(R.id.message).text.toString()
    }

    @Test
    fun userPinIsSetCheckedCountedAndLocked() {
        val setUp = open(UserPinActivity::class.java)
        assertEquals(setUp.getString(R.string.user_pin_repeat), enterPin(setUp, "4711"))
        assertEquals(setUp.getString(R.string.user_pin_mismatch), enterPin(setUp, "4712"))
        // After the mismatch, two more matching entries are needed before the set-up ends with
        // RESULT_SUCCESS.
        enterPin(setUp, "4711")
        enterPin(setUp, "4711")
        assertEquals(UserPinActivity.RESULT_SUCCESS, shadowOf(setUp).resultCode)
        assertTrue(setUp.isFinishing)

        // Entry mode with the biometric allowance argument; the finished set-up activity only
        // serves as the context for setClass.
        val entry = Intent().putExtra(UserPinActivity.ARGUMENT_PIN_ENTRY_MODE, true)
            .putExtra(UserPinActivity.ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE, true)
        val activity = open(UserPinActivity::class.java, Intent(entry).setClass(setUp, UserPinActivity::class.java))
        // If ALLOWED_INCORRECT_PIN_ATTEMPTS were 3, two wrong entries are made here and the third
        // one below returns the locked message with PIN_INVALIDATION_MINUTES filled in.
        repeat(BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS - 1) { enterPin(activity, "0000") }
        assertEquals(activity.getString(R.string.user_pin_locked, BuildConfig.PIN_INVALIDATION_MINUTES), enterPin(activity, "0000"))
        // While locked, even the correct PIN is refused and the screen stays open.
        assertTrue(enterPin(activity, "4711").startsWith("Too many incorrect attempts"))
        assertFalse(activity.isFinishing)

        // The lock runs on the wall clock: let it run out.
        val preferences = activity.getSharedPreferences("PREFERENCES_KEY_USER_PIN", 0)
        // Writes a lock end one millisecond in the past under the key the screen reads, so the
        // next entry is checked normally.
        preferences.edit().putLong("KEY_LOCKED_UNTIL", System.currentTimeMillis() - 1).apply()
        enterPin(activity, "4711")
        assertEquals(UserPinActivity.RESULT_SUCCESS, shadowOf(activity).resultCode)
        // A successful entry in this mode stores the biometric allowance in the same preferences.
        assertTrue(preferences.getBoolean("KEY_BIOMETRIC_ALLOWED", false))

        // Without extras the screen opens in set-up mode; its close button finishes it.
        val closing = open(UserPinActivity::class.java)
        closing.findViewById<android.view.View>(R.id.close).performClick()
        assertTrue(closing.isFinishing)
    }

    @Test
    fun capturedImageIsPreviewedThenDiscardedOrAccepted() {
        val activity = open(ImageCaptureActivity::class.java)
        fun takePicture(): File {
            // Pops the pending camera request: the first comes from opening the screen, the second
            // from the take_picture click.
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            val uri = camera.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
            // Ten bytes are written to the file the output URI names, inside the images folder of
            // filesDir, before RESULT_OK is delivered, so the screen has a file to preview.
            val file = File(File(activity.filesDir, "images"), uri.lastPathSegment!!)
            file.writeBytes(ByteArray(10))
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
            // Idling the main looper runs the work posted on receiving the result before the
            // preview is checked.
            shadowOf(activity.mainLooper).idle()
            return file
        }

        val discarded = takePicture()
        assertNotNull(activity.findViewById(R.id.image_preview))
        activity.findViewById<android.view.View>(R.id.back_button).performClick()
        shadowOf(activity.mainLooper).idle()
        // Going back from the preview deletes the discarded file.
        assertFalse(discarded.exists())
        activity.findViewById<android.view.View>(R.id.take_picture).performClick()

        val accepted = takePicture()
        activity.findViewById<android.view.View>(R.id.accept_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The accepted file's path comes back in the result intent under ARGUMENT_IMAGE_PATH.
        assertEquals(accepted.path, shadowOf(activity).resultIntent.getStringExtra(ImageCaptureActivity.ARGUMENT_IMAGE_PATH))
        assertTrue(activity.isFinishing)
    }
}
