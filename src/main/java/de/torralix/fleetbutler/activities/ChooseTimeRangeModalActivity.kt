/*
 * Holds a start and end inside one availability slot and lets the user nudge either edge by a
 * fixed step. Each nudge is tried on a copy and kept only if it stays inside the slot and on the
 * right side of the other edge. Every button press ends in showRange, so mFrom and mUntil are the
 * only state and the two labels just mirror them.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import java.util.Calendar

/**
 * Lets the user move the start and end of a range within one free slot. Confirm returns RESULT_OK
 * with ARGUMENT_FROM_DATE and ARGUMENT_UNTIL_DATE; close returns RESULT_CLOSED.
 */
class ChooseTimeRangeModalActivity : ModalBluetoothConnectionAwareActivity() {

    private lateinit var mSlot: AvailabilitySlot
    private lateinit var mFrom: Calendar
    private lateinit var mUntil: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_time_range_modal)

        mSlot = intent.getSerializableExtra("ARGUMENT_AVAILABILITY_SLOT") as AvailabilitySlot
        // A start passed by the caller wins over the slot start; either way a clone is stored, so
        // the calendar returned on confirm is a separate object.
        mFrom = ((intent.getSerializableExtra("ARGUMENT_FROM_DATE") as Calendar?) ?: mSlot.from).clone() as Calendar
        // Fallback order is the caller's end, then the slot end, then the start itself for an
        // open-ended slot (until null), which gives a zero-length range until the end is moved
        // later.
        mUntil = ((intent.getSerializableExtra("ARGUMENT_UNTIL_DATE") as Calendar?) ?: mSlot.until ?: mFrom).clone() as Calendar

        // An open-ended slot shows an ellipsis in place of its end.
        findViewById<TextView>(R.id.slot_text).text = getString(
            R.string.choose_time_range_slot,
            PrintHelper.getShortDateTimeString(mSlot.from),
            mSlot.until?.let { PrintHelper.getShortDateTimeString(it) } ?: "…"
        )
        // Each button moves one edge by STEP_MINUTES (15) in either direction; moveStart and
        // moveEnd decide whether the step is kept.
        findViewById<TextView>(R.id.start_earlier).setOnClickListener { moveStart(-STEP_MINUTES) }
        findViewById<TextView>(R.id.start_later).setOnClickListener { moveStart(STEP_MINUTES) }
        findViewById<TextView>(R.id.end_earlier).setOnClickListener { moveEnd(-STEP_MINUTES) }
        findViewById<TextView>(R.id.end_later).setOnClickListener { moveEnd(STEP_MINUTES) }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Confirm hands back the current working range and closes with the modal's slide-down
            // exit.
            setResult(RESULT_OK, Intent()
                .putExtra("ARGUMENT_FROM_DATE", mFrom)
                .putExtra("ARGUMENT_UNTIL_DATE", mUntil))
            finish()
            overridePendingTransitionExit()
        }
        findViewById<View>(R.id.close).setOnClickListener {
            setResult(RESULT_CLOSED)
            finish()
            overridePendingTransitionExit()
        }
        showRange()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "choose_time_range")
    }

    /** The start moves within the slot and stays before the end. */
    private fun moveStart(minutes: Int) {
        // Works on a clone, so a rejected step leaves mFrom as it was. Example: slot 10:00 to
        // 12:00, range 10:00 to 11:00: earlier gives 09:45, before the slot start, rejected; later
        // gives 10:15, kept. From 10:45, later gives 11:00, not before the end, rejected, so the
        // start never reaches the end.
        val from = (mFrom.clone() as Calendar).apply { add(Calendar.MINUTE, minutes) }
        if (!from.before(mSlot.from) && from.before(mUntil)) {
            mFrom = from
        }
        showRange()
    }

    /** The end moves within the slot and stays after the start. */
    private fun moveEnd(minutes: Int) {
        val until = (mUntil.clone() as Calendar).apply { add(Calendar.MINUTE, minutes) }
        // The end must stay strictly after the start, and only a slot with an end caps it; an
        // open-ended slot lets it grow without limit. Example: range 10:00 to 10:15, earlier gives
        // 10:00, not after the start, rejected.
        if (until.after(mFrom) && (mSlot.until == null || !until.after(mSlot.until))) {
            mUntil = until
        }
        showRange()
    }

    private fun showRange() {
        findViewById<TextView>(R.id.from_text).text =
            getString(R.string.choose_time_range_start) + ": " + PrintHelper.getShortDateTimeString(mFrom)
        findViewById<TextView>(R.id.until_text).text =
            getString(R.string.choose_time_range_end) + ": " + PrintHelper.getShortDateTimeString(mUntil)
    }

    companion object {
        /**
         * Distinct from the framework's RESULT_OK (-1) and RESULT_CANCELED (0), so callers can
         * tell an explicit close from a back press.
         */
        const val RESULT_CLOSED = 2
        private const val STEP_MINUTES = 15
    }
}
