package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import java.io.File

/**
 * Takes a picture with the device's camera app and, once the user accepts the preview, returns
 * its path as ARGUMENT_IMAGE_PATH.
 */
class ImageCaptureActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_capture)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "image_capture")
    }

    fun onImageTaken(file: File) {
        setResult(RESULT_OK, Intent().putExtra(ARGUMENT_IMAGE_PATH, file.path))
        overridePendingTransitionAndFinish()
    }

    companion object {
        const val ARGUMENT_IMAGE_PATH = "ARGUMENT_IMAGE_PATH"
    }
}
