// Stand-in for the Fragment.navArgs() extension of navigation-fragment-ktx, which is not served here.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy

/**
 * The fragment's navigation arguments, read from its arguments bundle on first use.
 */
inline fun <reified Args : NavArgs> Fragment.navArgs(): NavArgsLazy<Args> =
    NavArgsLazy(Args::class) {
        arguments ?: throw IllegalStateException("Fragment $this has no arguments")
    }
