/*
 * Shows a captured image from the file path passed as a navigation argument and lets the user
 * discard it or hand it to the hosting capture activity. The back button deletes the file and then
 * navigates up. Accept passes the same File to ImageCaptureActivity.onImageTaken. If the host is a
 * different activity, accept does nothing.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.ImageCaptureActivity
import java.io.File

class ImagePreviewFragment : Fragment() {

    private val args: ImagePreviewFragmentArgs by navArgs()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The path comes from the Safe Args argument and is not checked here, so Glide simply
        // shows nothing when the file is missing.
        val imageFile = File(args.imagePath)

        val imageView = view.findViewById<ImageView>(R.id.image_preview)
        Glide.with(view)
                .load(imageFile)
                .into(imageView)

        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // The result of delete is ignored, so navigation still happens when the file could not
            // be removed.
            imageFile.delete()
            // Posting to the main looper runs navigateUp after the current click handling has
            // returned rather than inside it.
            Handler(Looper.getMainLooper()).post {
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigateUp()
            }
        }

        val acceptButton = view.findViewById<ImageButton>(R.id.accept_button)
        acceptButton.setOnClickListener {
            (activity as? ImageCaptureActivity)?.onImageTaken(imageFile)
        }

        (activity as? BaseActivity)?.adjustBottomMargin(acceptButton, 8)
    }
}
