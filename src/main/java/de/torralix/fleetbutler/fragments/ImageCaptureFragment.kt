/*
 * Each capture gets a new timestamped file under the app's files/images folder. The file is kept
 * in a field so that the result callback can pass its path to the preview screen, or delete the
 * file when the camera app reports no picture.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.DownloadHelper
import java.io.File

/**
 * The capture step: the device's camera app takes the picture into a file the app owns, then the
 * preview shows it. It opens the camera once by itself; the button opens it again.
 */
class ImageCaptureFragment : Fragment() {

    private var mImageFile: File? = null

    /**
     * Registered while the fragment is constructed, because the activity result API requires
     * registration before the fragment is created.
     */
    private val mTakePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { isTaken ->
        val imageFile = mImageFile ?: return@registerForActivityResult
        if (isTaken) {
            NavHostFragment.findNavController(this).navigate(R.id.action_capture_to_preview, ImagePreviewFragmentArgs(imageFile.path).toBundle())
        } else {
            // A cancelled or failed capture leaves an unused file, which is removed here.
            imageFile.delete()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after the fragment is recreated, the camera is not launched
        // again by itself.
        if (savedInstanceState == null) {
            takePicture()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_capture, container, false)
        view.findViewById<View>(R.id.take_picture).setOnClickListener { takePicture() }
        return view
    }

    private fun takePicture() {
        val folder = File(requireContext().filesDir, "images").apply { mkdirs() }
        val imageFile = File(folder, "capture_${System.currentTimeMillis()}.jpg")
        mImageFile = imageFile
        mTakePicture.launch(DownloadHelper.getFileUri(requireContext(), imageFile))
    }
}
