/*
 * The texts come from the arguments, and the register tap goes to a listener handed to
 * newInstance, so the fragment itself only forwards the click.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R

/**
 * Stands in for a tab that needs a signed-in user: its title, what it would offer, and a register
 * button.
 */
class UserAuthenticationWallFragment : Fragment() {

    /**
     * Receives the register button's taps.
     */
    interface UserAuthenticationWallListener {
        fun onRegisterClicked()
    }

    /**
     * Set only by newInstance and not kept in the arguments; while it is null, the register button
     * does nothing.
     */
    private var mListener: UserAuthenticationWallListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_authentication_wall, container, false)
        // Both texts must come through newInstance, since requireArguments throws when the
        // fragment has no arguments.
        view.findViewById<TextView>(R.id.title).text = requireArguments().getString(ARGUMENT_TITLE)
        view.findViewById<TextView>(R.id.description).text = requireArguments().getString(ARGUMENT_DESCRIPTION)
        view.findViewById<View>(R.id.register).setOnClickListener { mListener?.onRegisterClicked() }
        return view
    }

    companion object {
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"

        fun newInstance(title: String, description: String, listener: UserAuthenticationWallListener): UserAuthenticationWallFragment {
            return UserAuthenticationWallFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGUMENT_TITLE, title)
                    putString(ARGUMENT_DESCRIPTION, description)
                }
                mListener = listener
            }
        }
    }
}
