/*
 * Tests the search flow's screens against the stub backend: SearchOptionsActivity and its place
 * search, VehicleFilterSettingsActivity, SearchActivity's vehicle list and the calendar it opens,
 * toolbar titles, and FavoritesActivity. at builds fixed UTC calendars so that expected and
 * returned times compare exactly. searchOptionsIntent and listIntent supply the extras each screen
 * reads, pickUntil drives the date and then the time picker, and listedLabels opens a list and
 * reads each row's label and availability. Each test opens fresh activities and reads their result
 * intents through Robolectric shadows.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.StubBackendRule
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.laidOut
import de.torralix.fleetbutler.open
import de.torralix.fleetbutler.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {
    @get:Rule
    val stub = StubBackendRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * clear resets every field, milliseconds included, before set, so two calls with the same day
     * and hour are equal. Without it, the current seconds and milliseconds would remain and
     * equality checks would fail.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).apply {
        clear()
        set(2027, Calendar.DECEMBER, day, hour, 0)
    }

    /**
     * The list is laid out before it is returned, so its child views exist to read.
     */
    private fun rows(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).laidOut()

    /** The intent onSearchClicked builds. */
    private fun searchOptionsIntent(bothScopes: Boolean = true) = Intent()
        .putExtra("ARGUMENT_FROM_DATE", at(24, 9) as Serializable)
        .putExtra("ARGUMENT_UNTIL_DATE", at(24, 11) as Serializable)
        .putExtra("ARGUMENT_IS_PRIVATE", true)
        .putExtra("ARGUMENT_COMMERCIAL_ALLOWED", bothScopes)
        .putExtra("ARGUMENT_PRIVATE_ALLOWED", true)
        .putExtra("ARGUMENT_PLANNED_DISTANCE", null as Int?)
        .putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false)
        .putExtra("ARGUMENT_CUSTOM_LOCATION", null as Place?)

    /**
     * Confirming the date dialog opens the time dialog. Idling the looper after each confirm lets
     * that callback and the screen's update run before the next step. The day is fixed to the
     * 24th, the same day as the start, so only the hour varies.
     */
    private fun pickUntil(activity: Activity, hour: Int) {
        activity.findViewById<View>(R.id.until_text).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2027, Calendar.DECEMBER, 24)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(activity.mainLooper).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(activity.mainLooper).idle()
    }

    @Test
    fun searchOptionsRefuseAnEndBeforeTheStartAndReturnTheCriteria() {
        // With bothScopes false the commercial scope is not allowed, so the scope choice is
        // hidden.
        assertEquals(View.GONE, open(SearchOptionsActivity::class.java, searchOptionsIntent(bothScopes = false))
            .findViewById<View>(R.id.scope_group).visibility)
        val closed = open(SearchOptionsActivity::class.java, searchOptionsIntent())
        closed.findViewById<View>(R.id.close).performClick()
        // Closing gives no result intent, so the caller keeps its criteria.
        assertNull(shadowOf(closed).resultIntent)

        val activity = open(SearchOptionsActivity::class.java, searchOptionsIntent())
        // An until of 08:00 lies before the 09:00 start. Search refuses with a toast and the
        // screen stays open.
        pickUntil(activity, 8)
        activity.findViewById<View>(R.id.search).performClick()
        assertEquals(activity.getString(R.string.search_options_end_before_start), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        pickUntil(activity, 12)
        activity.findViewById<View>(R.id.search).performClick()
        // Only the end has changed.
        assertEquals(at(24, 12), shadowOf(activity).resultIntent.getSerializableExtra("ARGUMENT_UNTIL"))
        // Changing only the end still counts as changed criteria.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", false))

        val options = open(SearchOptionsActivity::class.java, searchOptionsIntent())
        // Choosing commercial makes ARGUMENT_IS_PRIVATE false in the result. The distance text 50
        // comes back as the int 50, and the start is unchanged.
        options.findViewById<View>(R.id.scope_commercial).performClick()
        options.findViewById<EditText>(R.id.planned_distance).setText("50")
        options.findViewById<CheckBox>(R.id.include_unavailable).isChecked = true
        options.findViewById<View>(R.id.search).performClick()
        val result = shadowOf(options).resultIntent
        assertEquals(at(24, 9), result.getSerializableExtra("ARGUMENT_FROM"))
        assertFalse(result.getBooleanExtra("ARGUMENT_IS_PRIVATE", true))
        assertEquals(50, result.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0))
        assertTrue(result.getBooleanExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false))
        assertTrue(result.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", false))
    }

    @Test
    fun placeSearchOffersTheBackendsMatchesForTheTypedText() {
        val activity = open(SearchOptionsActivity::class.java, searchOptionsIntent())
        // A query with no match ends in a toast. waitUntil covers the backend round trip before
        // the text is read.
        activity.findViewById<EditText>(R.id.place_query).setText("nowhere")
        activity.findViewById<View>(R.id.place_search).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.search_options_no_places_found), ShadowToast.getTextOfLatestToast())

        // A mixed-case query still yields exactly one match, shown as a single-row list dialog.
        activity.findViewById<EditText>(R.id.place_query).setText("ostKREUZ")
        activity.findViewById<View>(R.id.place_search).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(1, dialog.listView.adapter.count)
        assertEquals("Ostkreuz, Berlin", dialog.listView.adapter.getItem(0))
        // Picking the row shows its name as the selected place.
        shadowOf(dialog.listView).performItemClick(0)
        assertEquals("Ostkreuz, Berlin", activity.findViewById<TextView>(R.id.selected_place).text.toString())

        activity.findViewById<View>(R.id.search).performClick()
        val place = shadowOf(activity).resultIntent.getParcelableExtra<Place>("ARGUMENT_CUSTOM_LOCATION")!!
        // The chosen place is returned as a Place with the coordinates the backend gave it.
        assertEquals(LatLng(52.5, 13.45), place.latLng)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", false))
    }

    @Test
    fun vehicleFiltersShowTheTeamsChoicesCheckedAsGivenAndReturnThem() {
        stub.signIn()
        // Category 2 arrives preselected and no features are selected.
        val activity = open(VehicleFilterSettingsActivity::class.java, Intent()
            .putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED", arrayListOf(VehicleFilterSettingsItem(2, "Compact car")))
            .putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES_SELECTED", arrayListOf<VehicleFilterSettingsItem>()))
        // The stub offers three categories and three features. Waiting on child counts ensures
        // that the rows exist and are laid out as checkboxes.
        waitUntil { rows(activity, R.id.categories_list).childCount == 3 && rows(activity, R.id.features_list).childCount == 3 }
        val categories = rows(activity, R.id.categories_list)
        assertEquals(listOf("Small car" to false, "Compact car" to true, "Van" to false),
            (0 until 3).map { (categories.getChildAt(it) as CheckBox).let { box -> box.text.toString() to box.isChecked } })
        (rows(activity, R.id.features_list).getChildAt(0) as CheckBox).performClick()
        activity.findViewById<View>(R.id.apply).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf(2), result.getParcelableArrayListExtra<VehicleFilterSettingsItem>("ARGUMENT_VEHICLE_CATEGORIES_SELECTED")!!.map { it.id })
        assertEquals(listOf(1), result.getParcelableArrayListExtra<VehicleFilterSettingsItem>("ARGUMENT_CAR_FEATURES_SELECTED")!!.map { it.id })

        // This screen gets no features extra and must still open. Reset clears the preselected
        // category, so apply returns an empty list.
        val reset = open(VehicleFilterSettingsActivity::class.java, Intent()
            .putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED", arrayListOf(VehicleFilterSettingsItem(2, "Compact car"))))
        waitUntil { rows(reset, R.id.categories_list).childCount == 3 }
        reset.findViewById<View>(R.id.reset).performClick()
        reset.findViewById<View>(R.id.apply).performClick()
        assertTrue(shadowOf(reset).resultIntent.getParcelableArrayListExtra<VehicleFilterSettingsItem>("ARGUMENT_VEHICLE_CATEGORIES_SELECTED")!!.isEmpty())
    }

    /** The intent onShowListView builds. */
    private fun listIntent() = Intent()
        .putExtra("ARGUMENT_FROM", at(24, 9))
        .putExtra("ARGUMENT_UNTIL", at(24, 11))
        .putExtra("ARGUMENT_IS_PRIVATE", false)
        .putExtra("ARGUMENT_PLANNED_DISTANCE", null as Int?)
        .putExtra("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION", Location("gps").apply { latitude = 52.5; longitude = 13.45 })
        .putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", true)
        .putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED", arrayListOf<VehicleFilterSettingsItem>())
        .putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES_SELECTED", arrayListOf<VehicleFilterSettingsItem>())
        .putExtra("ARGUMENT_CUSTOM_LOCATION", null as Place?)
        .putExtra("ARGUMENT_OPENED_FROM_MAP", true)

    /**
     * Each call opens a new SearchActivity. The result keeps row order, so tests assert order as
     * well as content.
     */
    private fun listedLabels(intent: Intent): List<Pair<String, String>> {
        val activity = open(SearchActivity::class.java, intent)
        waitUntil { rows(activity, R.id.list).childCount > 0 }
        val list = rows(activity, R.id.list)
        return (0 until list.childCount).map { i ->
            list.getChildAt(i).findViewById<TextView>(R.id.vehicle_label).text.toString() to
                list.getChildAt(i).findViewById<TextView>(R.id.vehicle_availability).text.toString()
        }
    }

    @Test
    fun listViewShowsTheMatchingVehiclesAndHandsTheCriteriaBack() {
        stub.signIn()
        // With unavailable cars included, the four vehicles show in this order with mixed
        // availability.
        assertEquals(listOf("e-Up 3" to "Available", "Polo 1" to "Not available", "Golf 2" to "Not available", "Transporter 4" to "Available"),
            listedLabels(listIntent()))
        // Restricting to parking 201 leaves Polo 1 and Golf 2, and showing only unavailable cars
        // gives the same two.
        assertEquals(listOf("Polo 1", "Golf 2"), listedLabels(listIntent().putExtra("ARGUMENT_PARKING", GraphitiParking(id = 201))).map { it.first })
        assertEquals(listOf("Polo 1", "Golf 2"), listedLabels(listIntent().putExtra("ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS", true)).map { it.first })

        // A van filter combined with parking 201 matches nothing, so the empty view appears.
        val empty = open(SearchActivity::class.java, listIntent()
            .putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED", arrayListOf(VehicleFilterSettingsItem(3, "Van")))
            .putExtra("ARGUMENT_PARKING", GraphitiParking(id = 201)))
        waitUntil { empty.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        // Back hands the criteria back unchanged. Because the default is true, the flag check
        // fails if the flag is missing.
        empty.onBackPressed()
        val result = shadowOf(empty).resultIntent
        assertFalse(result.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", true))
        assertEquals(at(24, 9), result.getSerializableExtra("ARGUMENT_FROM"))
        assertEquals(listOf(3), result.getParcelableArrayListExtra<VehicleFilterSettingsItem>("ARGUMENT_VEHICLE_CATEGORIES_SELECTED")!!.map { it.id })
    }

    @Test
    fun tappingAListedCarOpensItsCalendarForTheListsRange() {
        stub.signIn()
        val activity = open(SearchActivity::class.java, listIntent())
        waitUntil { rows(activity, R.id.list).childCount > 0 }
        // The first row is car 103. Tapping it opens that car's calendar with the list's range and
        // scope.
        rows(activity, R.id.list).getChildAt(0).performClick()
        val calendar = shadowOf(activity).nextStartedActivity
        assertEquals(AvailabilityCalendarActivity::class.java.name, calendar.component!!.className)
        assertEquals(103, calendar.getIntExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, 0))
        assertEquals(at(24, 9), calendar.getSerializableExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_FROM))
        assertEquals(at(24, 11), calendar.getSerializableExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_UNTIL))
        assertFalse(calendar.getBooleanExtra(AvailabilityCalendarActivity.ARGUMENT_IS_PRIVATE, true))
    }

    @Test
    fun screensWithAToolbarShowTheirOwnTitle() {
        stub.signIn()
        val titles = mapOf(
            SupportActivity::class.java to R.string.help_title,
            LicensesActivity::class.java to R.string.licenses_title,
            SettingsActivity::class.java to R.string.settings_title,
            MessageCenterActivity::class.java to R.string.message_center_title,
            SearchActivity::class.java to R.string.search_title,
            AvailabilityCalendarActivity::class.java to R.string.availability_calendar_title
        )
        for ((screen, title) in titles) {
            // One intent serves every screen. Screens ignore extras they do not read, and the car
            // id is there for the calendar.
            val activity = open(screen, listIntent().putExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, 103))
            assertEquals(app.getString(title), activity.supportActionBar!!.title.toString())
        }
    }

    @Test
    fun favoritesListTheStarredStationsOfTheTeam() {
        stub.signIn()
        // With no favorites stored, the empty view shows.
        val none = open(FavoritesActivity::class.java, Intent())
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty).visibility)

        // The two stations stored under 1 are listed for the signed-in user, and the one stored
        // under 2 is not.
        FavoritesHelper.addFavoriteStation(app, 1, 203)
        FavoritesHelper.addFavoriteStation(app, 1, 202)
        FavoritesHelper.addFavoriteStation(app, 2, 204)
        val activity = open(FavoritesActivity::class.java, Intent())
        val list = activity.findViewById<ListView>(R.id.list)
        waitUntil { list.adapter?.count == 2 }
        // Row 1, Steglitz, is station 203, the first one added, so the rows are not in insertion
        // order.
        assertEquals(listOf("Ostkreuz", "Steglitz"), (0 until 2).map { list.adapter.getItem(it) })
        shadowOf(list).performItemClick(1)
        // Choosing a row closes the screen with OK and the chosen station as a parcelable.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(203, shadowOf(activity).resultIntent.getParcelableExtra<GraphitiParking>("ARGUMENT_STATION")!!.id)
    }
}
