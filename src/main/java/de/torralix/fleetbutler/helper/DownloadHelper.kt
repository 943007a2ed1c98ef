/*
 * Queues downloads through the system DownloadManager into the app-specific external Downloads
 * folder, then finds and shares the result by file name. downloadFile and getDownloadedFile use
 * the same folder, so the same outputFileName must be passed to both. getFileUri turns the found
 * file into a content URI through a FileProvider.
 */
package de.torralix.fleetbutler.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import kotlin.jvm.JvmStatic

class DownloadHelper {
    companion object {
        @JvmStatic
        fun downloadFile(
            context: Context,
            url: String?,
            outputFileName: String?,
            isAllNetworksAllowed: Boolean
        ): Long? {
            // A missing URL or file name returns null, the same as an unavailable download
            // service, so the return value alone does not tell these cases apart.
            if (url == null || outputFileName == null) {
                return null
            }
            val request = DownloadManager.Request(
                Uri.parse(url)
            )
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
            // When the flag is false the download is limited to Wi-Fi. When it is true the request
            // keeps its default network types.
            if (!isAllNetworksAllowed) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
            }
            request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                outputFileName
            )
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            return manager?.enqueue(request)
        }

        @JvmStatic
        fun getDownloadedFile(context: Context, outputFileName: String?): File? {
            if (outputFileName == null) {
                return null
            }
            val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val file = folder?.let { File(it, outputFileName) }
            // Returns null both when external storage is unavailable and when no file of that name
            // exists yet.
            if (file?.exists() == true) {
                return file
            }
            return null
        }

        @JvmStatic
        fun getFileUri(context: Context?, file: File?): Uri? {
            return if (file == null || context == null) {
                null
            } else FileProvider.getUriForFile(
                context,
                "au.popcar.classic.client101.fileprovider",
                file
            )
        }
    }
}
