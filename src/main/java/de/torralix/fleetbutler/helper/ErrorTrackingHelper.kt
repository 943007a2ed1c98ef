/*
 * Installs a process-wide uncaught-exception handler. It logs each crash at error level with the
 * package and thread name, then passes the crash on to the handler that was installed before it.
 */
package de.torralix.fleetbutler.helper

import android.app.Application
import android.util.Log
import kotlin.jvm.JvmStatic

class ErrorTrackingHelper {
    companion object {

        private const val TAG = "ErrorTracking"

        /**
         * Records every crash in the host's log before the previous handler gets it.
         */
        @JvmStatic
        fun init(application: Application) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            // When the current default is already a CrashRecorder, wrapping it again would log
            // every crash twice, so a repeated init does nothing.
            if (previous is CrashRecorder) {
                return
            }
            Thread.setDefaultUncaughtExceptionHandler(CrashRecorder(application.packageName, previous))
        }
    }

    private class CrashRecorder(
        private val packageName: String,
        private val previous: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            Log.e(TAG, "Crash in $packageName on ${thread.name}", throwable)
            // Without a previous handler the crash ends here after logging. With one, that handler
            // decides what happens next.
            previous?.uncaughtException(thread, throwable)
        }
    }
}
