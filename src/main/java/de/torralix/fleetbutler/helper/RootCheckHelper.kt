package de.torralix.fleetbutler.helper

import android.app.Activity
import android.os.Build
import java.io.File
import kotlin.jvm.JvmStatic

class RootCheckHelper {
    companion object {

        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/app/Superuser.apk", "/data/local/bin/su", "/data/local/xbin/su"
        )

        /**
         * True on a rooted device: a build signed with test keys, or an su binary in place.
         */
        @JvmStatic
        fun isNotAllowedToRun(activity: Activity): Boolean {
            return Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
        }
    }
}
