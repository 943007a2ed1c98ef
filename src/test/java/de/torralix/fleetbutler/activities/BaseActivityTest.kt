/*
 * Checks behaviour that screens share, with SupportActivity and UserPinActivity as hosts. It
 * covers screen tracking in the log, the Play services dialog and the rooted-device dialog, the
 * light or dark status bar, and the true-or-false results of showing and dismissing the global
 * progress HUD. It also checks that the insets helpers add padding or margin once, however often
 * insets are dispatched.
 */
package de.torralix.fleetbutler.activities

import android.os.Build
import android.view.View
import android.view.WindowInsets
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun everyScreenTracksChecksAndShowsTheProgressHud() {
        val activity = open(SupportActivity::class.java)
        // The screen name is logged under the RemoteLog tag, where ShadowLog keeps it for the test
        // to read.
        assertTrue(ShadowLog.getLogsForTag("RemoteLog").any { it.msg.contains("Screen: help") })
        // This host has no Google Play services: their dialog shows, and no root dialog.
        val shadowDialog = shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog)
        assertTrue(shadowDialog.message.contains("Google Play services"))
        // Exactly one dialog is shown, so with this host's build tags the rooted check adds none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        // Each call returns true only when it changes the HUD's state. A second show or dismiss
        // gives false, and after finish show gives false too.
        assertTrue(activity.showGlobalProgress())
        assertFalse(activity.showGlobalProgress())
        assertTrue(activity.dismissGlobalProgress())
        assertFalse(activity.dismissGlobalProgress())
        activity.finish()
        assertFalse(activity.showGlobalProgress())
    }

    @Test
    fun rootedDeviceGetsTheDialogThatCannotBeCancelled() {
        // Setting Build.TAGS to test-keys is enough for the activity to show the rooted-device
        // dialog.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        Robolectric.buildActivity(SupportActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(dialog.context.getString(R.string.rooted_android_device_alert_description),
            dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Back must leave the dialog open, because it cannot be cancelled.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun insetsHelpersAndDarkStatusBar() {
        val activity = open(UserPinActivity::class.java)
        // UserPinActivity leaves the light-status-bar flag off, so the bar's icons stay light.
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

        val view = View(activity)
        // With empty insets the result is just 8 dp converted to pixels, which is the value
        // checked below.
        activity.adjustBottomPadding(view, 8)
        // A second dispatch, as when the keyboard shows, adds nothing more.
        repeat(2) { view.dispatchApplyWindowInsets(WindowInsets.Builder().build()) }
        assertEquals(PrintHelper.dpToPx(8), view.paddingBottom)

        val button = View(activity).apply { layoutParams = android.view.ViewGroup.MarginLayoutParams(10, 10).apply { bottomMargin = 4 } }
        activity.adjustBottomMargin(button, 8)
        repeat(2) { button.dispatchApplyWindowInsets(WindowInsets.Builder().build()) }
        // The margin keeps its existing 4 px and gains 8 dp once: 4 + dpToPx(8), even after two
        // dispatches.
        assertEquals(4 + PrintHelper.dpToPx(8), (button.layoutParams as android.view.ViewGroup.MarginLayoutParams).bottomMargin)
    }
}
