package de.torralix.fleetbutler.helper

import androidx.test.espresso.idling.CountingIdlingResource

/**
 * Runs [function] while the global Espresso idling resource is marked as busy.
 */
fun <T> wrapEspressoIdlingResource(function: () -> T): T {
    // Decrement sits in finally so a throwing function cannot leave the resource busy and stall
    // Espresso.
    EspressoIdlingResource.increment()
    return try {
        function()
    } finally {
        EspressoIdlingResource.decrement()
    }
}

/**
 * Tells UI tests that the app is busy while work counted here is under way.
 */
object EspressoIdlingResource {

    @JvmField
    val countingIdlingResource = CountingIdlingResource("GLOBAL")

    @JvmStatic
    fun increment() {
        countingIdlingResource.increment()
    }

    @JvmStatic
    fun decrement() {
        countingIdlingResource.decrement()
    }
}
