/*
 * Two ways to tell the user something: a coloured banner laid over the top of the activity's
 * content that removes itself after a delay, and a modal Material dialog with a single OK button.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class AcknowledgementHelper {

    /**
     * Each context names the background colour resource of its banner.
     */
    enum class EnumAlertContext(val colorRes: Int) {
        NOTICE(R.color.colorPrimary)
    }

    companion object {

        /**
         * A banner at the top of the screen with [text], which hides itself after
         * [durationMillis].
         */
        @JvmStatic
        fun showAcknowledgement(activity: Activity, text: String, durationMillis: Long, alertContext: EnumAlertContext) {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val banner = TextView(activity).apply {
                id = R.id.acknowledgement_banner
                this.text = text
                gravity = Gravity.CENTER
                val padding = PrintHelper.dpToPx(16)
                setPadding(padding, padding, padding, padding)
                setTextColor(ContextCompat.getColor(activity, R.color.colorTextLight))
                setBackgroundColor(ContextCompat.getColor(activity, alertContext.colorRes))
            }
            // android.R.id.content is a FrameLayout, so TOP gravity lays the banner over the
            // content instead of pushing it down; each call adds another banner.
            content.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            // The removal is posted on the banner itself, so it runs on the main thread after
            // durationMillis.
            banner.postDelayed({ content.removeView(banner) }, durationMillis)
        }

        @JvmStatic
        fun showAlertDialog(activity: Activity, title: String, message: String) {
            // The null listener means OK only dismisses the dialog.
            MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }
    }
}
