package de.torralix.fleetbutler.helper

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class AcknowledgementHelper {
    companion object {

        @JvmStatic
        fun showAlertDialog(activity: Activity, title: String, message: String) {
            MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }
    }
}
