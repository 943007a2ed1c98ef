/*
 * Tests AvailabilityCalendarActivity against the stub backend. The local open signs in and starts
 * the calendar for a car id and a scope, and rows lays out its RecyclerView so that view holders
 * exist. The tests cover four cases: a lone free slot that opens ChooseTimeRangeModalActivity by
 * itself and returns the chosen range as the calendar's result; a booked slot that opens nothing;
 * any non-OK answer from the modal closing the calendar as cancelled; and a car with nothing in
 * the private scope showing the empty view.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.StubBackendRule
import de.torralix.fleetbutler.laidOut
import de.torralix.fleetbutler.open
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AvailabilityCalendarTest {
    @get:Rule
    val stub = StubBackendRule()

    /**
     * This shares its name with the top-level open. The call inside passes a Class and an Intent,
     * which only the top-level function accepts.
     */
    private fun open(carId: Int, isPrivate: Boolean): AvailabilityCalendarActivity {
        stub.signIn()
        return open(AvailabilityCalendarActivity::class.java, Intent()
            .putExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, carId)
            .putExtra(AvailabilityCalendarActivity.ARGUMENT_IS_PRIVATE, isPrivate))
    }

    /**
     * Laying out on every call makes the holders for visible rows exist before a test reads them.
     */
    private fun rows(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recycler_view).laidOut()

    @Test
    fun theOnlyFreeSlotOpensTheModalWhoseRangeIsForwarded() {
        val activity = open(104, false)
        // The calendar starts the modal on its own once slots load, with no click. peek leaves the
        // intent queued for the next line to take.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val modal = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ChooseTimeRangeModalActivity::class.java.name, modal.component!!.className)
        val slot = modal.getSerializableExtra("ARGUMENT_AVAILABILITY_SLOT") as AvailabilitySlot
        assertEquals(true, slot.available)
        val from = modal.getSerializableExtra("ARGUMENT_FROM_DATE") as Calendar
        assertEquals(slot.from.timeInMillis, from.timeInMillis)
        // The forwarded range is two hours: until minus from is 7,200,000 ms.
        assertEquals(7200_000L, (modal.getSerializableExtra("ARGUMENT_UNTIL_DATE") as Calendar).timeInMillis - from.timeInMillis)
        assertEquals(getFreeRowText(activity), activity.getString(R.string.availability_slot_free))

        val chooser = open(ChooseTimeRangeModalActivity::class.java, modal)
        // The start was already at the slot's beginning. After earlier then later, it ends 15
        // minutes after that start, as the result check below shows.
        chooser.findViewById<View>(R.id.start_earlier).performClick()
        chooser.findViewById<View>(R.id.start_later).performClick()
        chooser.findViewById<View>(R.id.confirm).performClick()
        val result = shadowOf(chooser).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals(from.timeInMillis + 15 * 60_000, (result.getSerializableExtra("ARGUMENT_FROM_DATE") as Calendar).timeInMillis)

        // receiveResult delivers the modal's answer as the framework would when the modal closes.
        // An OK answer must make the calendar finish with OK as well.
        shadowOf(activity).receiveResult(modal, Activity.RESULT_OK, result)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    private fun getFreeRowText(activity: Activity): String =
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.state_text).text.toString()

    @Test
    fun bookedSlotsOpenNothingAndClosingTheModalClosesTheCalendar() {
        val activity = open(102, false)
        // Car 102's first row must be booked. Waiting until the adapter has items ensures that the
        // laid-out list has a holder at position 0.
        waitUntil { rows(activity).adapter!!.itemCount > 0 }
        val row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(activity.getString(R.string.availability_slot_booked), row.findViewById<TextView>(R.id.state_text).text.toString())
        row.performClick()
        // A null next intent means the click on the booked row started nothing.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Calls the handler directly with a built free slot so that the modal opens without a free
        // row. Both of the slot's times are now, and only the started intent is used afterwards.
        activity.onChooseTimeClicked(null, null, AvailabilitySlot().apply {
            available = true
            from = Calendar.getInstance()
            until = Calendar.getInstance()
        }, false, 102)
        // Result code 2 is neither OK nor CANCELED, yet the calendar must still finish and report
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 2, null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCarNotOfferedForTheScopeShowsTheEmptyView() {
        // Car 104 had a free slot when private was false. With private true the empty view shows
        // and the list is gone.
        val activity = open(104, true)
        waitUntil { activity.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_view).visibility)
    }
}
