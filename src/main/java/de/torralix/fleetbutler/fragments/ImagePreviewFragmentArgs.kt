/*
 * Carries the captured image's path between the capture and preview screens as one Bundle string
 * under the key imagePath, which toBundle and fromBundle must share.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The navigation arguments of ImagePreviewFragment, in the shape Safe Args generates.
 */
data class ImagePreviewFragmentArgs(val imagePath: String) : NavArgs {

    fun toBundle(): Bundle {
        return Bundle().apply { putString("imagePath", imagePath) }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImagePreviewFragmentArgs {
            bundle.classLoader = ImagePreviewFragmentArgs::class.java.classLoader
            // A bundle without the path fails fast with IllegalArgumentException.
            val imagePath = bundle.getString("imagePath")
                ?: throw IllegalArgumentException("Argument \"imagePath\" is missing and does not have an android:defaultValue")
            return ImagePreviewFragmentArgs(imagePath)
        }
    }
}
