/*
 * Exercises four helpers against a Robolectric application. They are the survey consent state,
 * download requests handed to the platform DownloadManager along with the files and content URIs
 * behind them, the tariff label for a TariffSlot, and the wrapper that holds the Espresso idling
 * resource busy. The consent test relies on the application starting with nothing stored.
 */
package de.torralix.fleetbutler.helper

import android.app.DownloadManager
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import de.torralix.fleetbutler.helper.SurveyHelper.EnumSurveyConsentState
import de.torralix.fleetbutler_sdk.models.Price
import de.torralix.fleetbutler_sdk.models.TariffSlot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun surveyConsentIsAskedOnlyWhileUnknownOrMaybeLater() {
        // This read comes before any set, so UNKNOWN is what a never-stored state reports;
        // clearing at the end returns to it.
        assertEquals(EnumSurveyConsentState.UNKNOWN, SurveyHelper.getSurveyConsentState(context))
        assertTrue(SurveyHelper.isSurveyConsentRequired(context))
        SurveyHelper.setSurveyConsentState(context, EnumSurveyConsentState.MAYBE_LATER)
        assertTrue(SurveyHelper.isSurveyConsentRequired(context))
        SurveyHelper.setSurveyConsentState(context, EnumSurveyConsentState.AGREED)
        assertFalse(SurveyHelper.isSurveyConsentRequired(context))
        assertTrue(SurveyHelper.isSurveyConsentAgreed(context))
        SurveyHelper.setSurveyConsentState(context, EnumSurveyConsentState.DONT_ASK)
        assertFalse(SurveyHelper.isSurveyConsentRequired(context))
        SurveyHelper.clearSurveyConsentState(context)
        assertEquals(EnumSurveyConsentState.UNKNOWN, SurveyHelper.getSurveyConsentState(context))
    }

    @Test
    fun downloadIsEnqueuedFoundAndShared() {
        de.torralix.fleetbutler.clearFileProviderCache()
        val manager = Shadow.extract<ShadowDownloadManager>(context.getSystemService(DownloadManager::class.java))
        val wifiOnly = DownloadHelper.downloadFile(context, "https://files.example/a.pdf", "a.pdf", false)!!
        val anyNetwork = DownloadHelper.downloadFile(context, "https://files.example/b.pdf", "b.pdf", true)!!
        assertNull(DownloadHelper.downloadFile(context, null, "c.pdf", true))
        assertEquals(DownloadManager.Request.NETWORK_WIFI,
            shadowOf(manager.getRequest(wifiOnly)).allowedNetworkTypes)
        // -1 has every bit set, the request default that allows all networks, so true adds no
        // limit while false allows only Wi-Fi; a null URL gave no id at all.
        assertEquals(-1, shadowOf(manager.getRequest(anyNetwork)).allowedNetworkTypes)

        // The file is looked up by name in the app's external Downloads directory, so this is null
        // until the file is written there.
        assertNull(DownloadHelper.getDownloadedFile(context, "a.pdf"))
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.pdf")
        file.parentFile!!.mkdirs()
        file.writeText("pdf")
        assertEquals(file, DownloadHelper.getDownloadedFile(context, "a.pdf"))
        assertEquals("content://au.popcar.classic.client101.fileprovider/downloads/a.pdf",
            DownloadHelper.getFileUri(context, file).toString())
    }

    @Test
    fun tariffLabelPrefersUnitPriceAndTheAppsSlotName() {
        val slot = TariffSlot().apply {
            name = "night"
            title = "Night owl"
            toPayPerHour = Price().apply { formatted = "3,00 €" }
        }
        // Only an hourly price is set, so that price is used, and the name "night" gives the app's
        // own label instead of the title.
        assertEquals("3,00 € / Night", DisplayFormatter.formatTariff(context, slot))
        slot.toPayPerUnit = Price().apply { formatted = "0,30 €" }
        slot.name = "special"
        // A unit price wins over the hourly one, and a name the app does not know falls back to
        // the title; an empty slot leaves only the separator.
        assertEquals("0,30 € / Night owl", DisplayFormatter.formatTariff(context, slot))
        assertEquals(" / ", DisplayFormatter.formatTariff(context, TariffSlot()))
    }

    @Test
    fun idlingResourceIsBusyOnlyWhileTheFunctionRuns() {
        val resource = EspressoIdlingResource.countingIdlingResource
        // Inside the block the counter is raised, so the resource reports busy; afterwards it is
        // idle again.
        assertEquals(false, wrapEspressoIdlingResource { resource.isIdleNow })
        assertTrue(resource.isIdleNow)
        try {
            wrapEspressoIdlingResource { throw IllegalStateException("boom") }
        } catch (expected: IllegalStateException) {
        }
        // The exception passes out of the wrapper, yet the resource is idle again, so the count is
        // lowered on failure too.
        assertTrue(resource.isIdleNow)
    }
}
