/*
 * Edits the vehicle search criteria that arrive as intent extras and hands them back as the
 * activity result. onCreate copies the date range and place into fields and fills the scope radio
 * buttons, distance field and checkbox from the extras. The date-time pickers and the place search
 * change those fields, then call showCriteria to redraw the three text rows. search reads the
 * widgets and checks the range. It then compares each value with the original extras to set
 * ARGUMENT_SEARCH_CRITERIA_CHANGED and finishes. Leaving by close or back sets no result, so the
 * caller gets RESULT_CANCELED.
 */
package de.torralix.fleetbutler.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import java.util.Calendar

/**
 * Lets the user change the range, scope, planned distance and place of the vehicle search.
 * "Search" returns them with ARGUMENT_SEARCH_CRITERIA_CHANGED; leaving otherwise returns nothing.
 */
class SearchOptionsActivity : ModalBluetoothConnectionAwareActivity() {

    /**
     * Start of the searched range; pickDateTime changes this instance in place.
     */
    private lateinit var mFrom: Calendar
    private lateinit var mUntil: Calendar
    private var mPlace: Place? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_options)

        // Copies: the pickers change these, and search() compares them with the extras.
        mFrom = (intent.getSerializableExtra("ARGUMENT_FROM_DATE") as Calendar?)?.clone() as Calendar? ?: Calendar.getInstance()
        // Without an until extra, the end is derived from mFrom by CalendarHelper, so mFrom must
        // be assigned first.
        mUntil = (intent.getSerializableExtra("ARGUMENT_UNTIL_DATE") as Calendar?)?.clone() as Calendar?
            ?: CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom)
        mPlace = intent.getParcelableExtra("ARGUMENT_CUSTOM_LOCATION")

        // The scope can only be chosen when the team allows both.
        val isScopeSelectable = intent.getBooleanExtra("ARGUMENT_COMMERCIAL_ALLOWED", false) &&
                intent.getBooleanExtra("ARGUMENT_PRIVATE_ALLOWED", false)
        // When the group is hidden, the radio button below is still checked from the extra, so
        // search() returns the incoming scope unchanged.
        findViewById<View>(R.id.scope_group).visibility = if (isScopeSelectable) View.VISIBLE else View.GONE
        val isPrivate = intent.getBooleanExtra("ARGUMENT_IS_PRIVATE", false)
        findViewById<RadioButton>(if (isPrivate) R.id.scope_private else R.id.scope_commercial).isChecked = true

        // Zero or a negative value leaves the field empty, and search() reads an empty field back
        // as 0.
        val plannedDistance = intent.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0)
        if (plannedDistance > 0) {
            findViewById<EditText>(R.id.planned_distance).setText(plannedDistance.toString())
        }
        findViewById<CheckBox>(R.id.include_unavailable).isChecked =
            intent.getBooleanExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false)

        findViewById<View>(R.id.from_text).setOnClickListener { pickDateTime(mFrom) }
        // Both pickers get the field itself, not a copy, so the chosen value lands directly in
        // mFrom or mUntil.
        findViewById<View>(R.id.until_text).setOnClickListener { pickDateTime(mUntil) }
        findViewById<View>(R.id.place_search).setOnClickListener { searchPlaces() }
        // After clearing, search() returns a null ARGUMENT_CUSTOM_LOCATION.
        findViewById<View>(R.id.place_clear).setOnClickListener {
            mPlace = null
            showCriteria()
        }
        findViewById<View>(R.id.search).setOnClickListener { search() }
        findViewById<View>(R.id.close).setOnClickListener { onBackPressed() }
        showCriteria()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "search_options")
    }

    /**
     * The fields are not bound to the views, so every change to mFrom, mUntil or mPlace must be
     * followed by this call.
     */
    private fun showCriteria() {
        findViewById<TextView>(R.id.from_text).text = PrintHelper.getShortDateTimeString(mFrom)
        findViewById<TextView>(R.id.until_text).text = PrintHelper.getShortDateTimeString(mUntil)
        findViewById<TextView>(R.id.selected_place).text = mPlace?.name ?: getString(R.string.search_options_no_place)
    }

    /** A date picker, then a time picker, for [calendar]. */
    private fun pickDateTime(calendar: Calendar) {
        // The time picker opens only after a date is chosen, in 24-hour mode, and both start from
        // the calendar's current value. Cancelling either dialog leaves the calendar as it was,
        // since set() runs only in the time callback. set() puts the seconds at 0 but leaves the
        // milliseconds untouched.
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                calendar.set(year, month, day, hour, minute, 0)
                showCriteria()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Searches the places matching the typed text and lets the user pick one. */
    private fun searchPlaces() {
        val text = findViewById<EditText>(R.id.place_query).text.toString()
        // The matches arrive as a list in the callback. An empty list gives a short toast;
        // otherwise a dialog lists their names, and the tapped index picks the same element of
        // places.
        Places.createClient(this).findPlaces(text) { places ->
            if (places.isEmpty()) {
                Toast.makeText(this, R.string.search_options_no_places_found, Toast.LENGTH_SHORT).show()
            } else {
                AlertDialog.Builder(this)
                    .setItems(places.map { it.name }.toTypedArray()) { _, which ->
                        mPlace = places[which]
                        showCriteria()
                    }
                    .show()
            }
        }
    }

    private fun search() {
        // An end equal to the start also fails, since after() is strict; the screen then stays
        // open.
        if (!mUntil.after(mFrom)) {
            Toast.makeText(this, R.string.search_options_end_before_start, Toast.LENGTH_LONG).show()
            return
        }
        val isPrivate = findViewById<RadioButton>(R.id.scope_private).isChecked
        // Empty or unparsable text, including a number beyond the Int range, becomes 0, the same
        // default the extra is compared with.
        val plannedDistance = findViewById<EditText>(R.id.planned_distance).text.toString().toIntOrNull() ?: 0
        val isIncludingUnavailableCars = findViewById<CheckBox>(R.id.include_unavailable).isChecked
        // Any single difference sets the flag. A missing date extra compares as null, so a date
        // filled in by default always counts as changed.
        val isChanged = mFrom != intent.getSerializableExtra("ARGUMENT_FROM_DATE") ||
                mUntil != intent.getSerializableExtra("ARGUMENT_UNTIL_DATE") ||
                isPrivate != intent.getBooleanExtra("ARGUMENT_IS_PRIVATE", false) ||
                plannedDistance != intent.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0) ||
                mPlace !== intent.getParcelableExtra<Place>("ARGUMENT_CUSTOM_LOCATION") ||
                isIncludingUnavailableCars != intent.getBooleanExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false)
        // The result uses the keys ARGUMENT_FROM and ARGUMENT_UNTIL, not the _DATE keys read in
        // onCreate.
        setResult(RESULT_OK, Intent()
            .putExtra("ARGUMENT_FROM", mFrom)
            .putExtra("ARGUMENT_UNTIL", mUntil)
            .putExtra("ARGUMENT_IS_PRIVATE", isPrivate)
            .putExtra("ARGUMENT_PLANNED_DISTANCE", plannedDistance)
            .putExtra("ARGUMENT_CUSTOM_LOCATION", mPlace)
            .putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", isIncludingUnavailableCars)
            .putExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", isChanged))
        finish()
        overridePendingTransitionExit()
    }
}
