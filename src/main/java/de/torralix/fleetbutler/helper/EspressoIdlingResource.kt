package de.torralix.fleetbutler.helper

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
