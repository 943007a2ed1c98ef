/*
 * Robolectric tests of the station-based map dashboard against the backend stubbed by
 * StubBackendRule, with sign-in and location set through shared helpers. The map, the marker
 * arrays, the team flags and the last reload date are private, so the tests read and set them
 * through ReflectionHelpers and drive the map with synthetic touches at projected screen points.
 * loaded waits until the first markers are present, then lets outstanding requests and main looper
 * work finish twice; most assertions only hold after that. Started screens are read from the
 * activity's shadow queue, which started filters and askedForConsent drains.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.StubBackendRule
import de.torralix.fleetbutler.grantLocation
import de.torralix.fleetbutler.touch
import de.torralix.fleetbutler.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StationDashboardTest {
    /**
     * As a JUnit rule the stub is set up and torn down around every test; tests sign in through it
     * and reach its backend URL.
     */
    @get:Rule
    val stub = StubBackendRule()
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the map with the survey answered, so that the consent modal is not among the screens it starts. */
    private fun open(intent: Intent = Intent()): StationBasedMapDashboardActivity {
        SurveyHelper.setSurveyConsentState(app, SurveyHelper.EnumSurveyConsentState.AGREED)
        // Fully qualified because this class's own open hides the shared helper of the same name.
        return de.torralix.fleetbutler.open(StationBasedMapDashboardActivity::class.java, intent)
    }

    /**
     * Reads the private map field by reflection; the return type fixes the generic cast to
     * GoogleMap.
     */
    private fun map(activity: StationBasedMapDashboardActivity): GoogleMap =
        ReflectionHelpers.getField(activity, "mGoogleMap")

    private fun markers(activity: StationBasedMapDashboardActivity, field: String): List<Marker> {
        // The SparseArray may hold null entries; mapNotNull drops them, so the list holds only the
        // markers present, in key order.
        val array = ReflectionHelpers.getField<android.util.SparseArray<Marker?>>(activity, field)
        return (0 until array.size()).mapNotNull { array.valueAt(it) }
    }

    /**
     * Advances the main looper clock by two seconds, running every task due within that span,
     * delayed ones included.
     */
    private fun settle() = shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(2))

    private fun loaded(activity: StationBasedMapDashboardActivity): StationBasedMapDashboardActivity {
        // Three parking and two vehicle markers are what the default signed-in account yields; the
        // two rounds that follow let requests started while the first round settles finish too.
        waitUntil { markers(activity, "mParkingMarkersArray").size == 3 && markers(activity, "mVehicleMarkersArray").size == 2 }
        repeat(2) {
            de.torralix.fleetbutler.awaitRequests()
            settle()
        }
        return activity
    }

    private fun tapMarker(activity: StationBasedMapDashboardActivity, marker: Marker) {
        // The marker's position is projected to a screen point and touched down and up at that
        // same point, so the map sees a tap rather than a drag.
        val point = map(activity).projection.toScreenLocation(marker.position)
        touch(activity.findViewById<MapView>(R.id.map), point.x.toFloat() to point.y.toFloat(), point.x.toFloat() to point.y.toFloat())
    }

    private fun marker(activity: StationBasedMapDashboardActivity, field: String, label: String) =
        markers(activity, field).first { (it.tag as? GraphitiVehicle)?.label == label || (it.tag as? GraphitiParking)?.name == label }

    @Test
    fun initialLoadShowsTheTeamsVehiclesParkingsAndCards() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        // The team hides unavailable vehicles: Golf 2 is booked, Transporter 4 is business only.
        assertEquals(setOf("Polo 1", "e-Up 3"), markers(activity, "mVehicleMarkersArray").map { (it.tag as GraphitiVehicle).label }.toSet())
        assertEquals(setOf("Alexanderplatz", "Ostkreuz", "Steglitz"), markers(activity, "mParkingMarkersArray").map { (it.tag as GraphitiParking).name }.toSet())
        // One card per shown vehicle, so the count matches the two vehicle markers.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.list_vehicle).adapter!!.itemCount)
        val visible = map(activity).projection.visibleRegion.latLngBounds
        // The initial load fitted the camera so that both points fall inside the visible region.
        assertTrue(visible.contains(LatLng(52.5, 13.45)) && visible.contains(LatLng(52.52, 13.405)))
        assertTrue(activity.findViewById<TextView>(R.id.last_reload_title).text.startsWith("Last update"))
        // The progress was dismissed, so it can be shown again.
        assertTrue(activity.showGlobalProgress())
    }

    /** The next activity started of [type]; other starts, such as the team's page, are skipped. */
    private fun started(activity: Activity, type: Class<*>): Intent {
        waitUntil {
            // Pops every queued start whose component is not type, including starts without a
            // component such as URL views, then reports whether one is left; waitUntil repeats
            // this until a match arrives.
            while (shadowOf(activity).peekNextStartedActivity()?.let { it.component?.className != type.name } == true) {
                shadowOf(activity).nextStartedActivity
            }
            shadowOf(activity).peekNextStartedActivity() != null
        }
        // Pops and returns the matching start.
        return shadowOf(activity).nextStartedActivity
    }

    private fun visibility(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun userMovesOfferSearchAgainProgrammaticOnesDoNot() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        // The initial, programmatic camera move does not offer a new search.
        assertEquals(View.GONE, visibility(activity, R.id.search_again))

        val mapView = activity.findViewById<MapView>(R.id.map)
        // A three-point drag is a user move, which brings the offer.
        touch(mapView, 100f to 200f, 160f to 200f, 220f to 200f)
        settle()
        assertEquals(View.VISIBLE, visibility(activity, R.id.search_again))

        // Far to the south-west nothing stands: searching there empties the map.
        repeat(3) { touch(mapView, 10f to 10f, 150f to 150f, 300f to 300f) }
        activity.findViewById<View>(R.id.search_again).performClick()
        waitUntil { markers(activity, "mVehicleMarkersArray").isEmpty() }
        // The parkings' answer records the reload time too.
        de.torralix.fleetbutler.awaitRequests()
        settle()
        // The completed reload hides the offer again.
        assertEquals(View.GONE, visibility(activity, R.id.search_again))

        // A minute after the last reload the offer comes back.
        ReflectionHelpers.setField(activity, "mLastReloadDate", java.util.Calendar.getInstance().apply { add(java.util.Calendar.MINUTE, -2) })
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(61))
        settle()
        assertEquals(View.VISIBLE, visibility(activity, R.id.search_again))
    }

    @Test
    fun markersCardsParkingSheetAndFavouriteSelectTogether() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        // Polo 1's card is the second: the list scrolls to it, and the card seen selects the marker.
        val polo = marker(activity, "mVehicleMarkersArray", "Polo 1")
        // Zooming in with the marker at the camera target places it at the screen centre, where
        // the tap lands on it.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(polo.position, 17f))
        settle()
        tapMarker(activity, polo)
        settle()
        // The selected marker is raised to z-index 1; unselected ones sit at 0, as the check below
        // shows.
        assertEquals(1f, polo.zIndex)
        val cards = activity.findViewById<RecyclerView>(R.id.list_vehicle)
        // Index 1 means the cards scrolled to the second one.
        assertEquals(1, (cards.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstCompletelyVisibleItemPosition())

        // Scrolling the cards back selects e-Up 3's marker instead.
        cards.smoothScrollToPosition(0)
        settle()
        assertEquals(1f, marker(activity, "mVehicleMarkersArray", "e-Up 3").zIndex)
        assertEquals(0f, polo.zIndex)

        val steglitz = marker(activity, "mParkingMarkersArray", "Steglitz")
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(steglitz.position, 15f))
        settle()
        tapMarker(activity, steglitz)
        settle()
        // Tapping a parking marker opens its bottom sheet in the collapsed state and fills it.
        assertEquals(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED, activity.mSelectedParkingBottomSheetBehavior!!.state)
        assertEquals("Steglitz", activity.findViewById<TextView>(R.id.parking_name).text.toString())
        assertEquals("Schloßstraße 30\n12163 Berlin", activity.findViewById<TextView>(R.id.parking_address).text.toString())
        assertEquals("Radius: 80 m", activity.findViewById<TextView>(R.id.parking_radius).text.toString())
        assertEquals(1f, steglitz.zIndex)
        val favourite = activity.findViewById<View>(R.id.favorites_action)
        favourite.performClick()
        // The favourite is checked through FavoritesHelper rather than the view, so the click must
        // have stored it.
        assertTrue(de.torralix.fleetbutler.helper.FavoritesHelper.isStationSelectedAsFavorite(activity, 1, 203))
        assertEquals(activity.getString(R.string.station_details_added_to_favorite), favourite.findViewById<TextView>(R.id.title).text.toString())

        // A tap on the empty map deselects the station.
        touch(activity.findViewById<MapView>(R.id.map), 5f to 400f, 5f to 400f)
        settle()
        assertEquals(0f, steglitz.zIndex)
    }

    @Test
    fun unavailableVehiclesShareAGroupMarkerWhoseInfoWindowOpensTheList() {
        // A second account near another city has no regular markers, so loaded, which waits for
        // fixed counts, is not used here.
        stub.signIn("ben@example.com", "ben-secret")
        grantLocation(48.15, 11.58)
        val activity = open()
        waitUntil { markers(activity, "mUnavailableVehicleGroupMarkersArray").isNotEmpty() }
        repeat(2) {
            de.torralix.fleetbutler.awaitRequests()
            settle()
        }
        val group = markers(activity, "mUnavailableVehicleGroupMarkersArray").single()
        assertEquals("Zoe 5", (group.tag as StationBasedMapDashboardActivity.UnavailableVehicle).vehicle.label)
        // A second unavailable vehicle at the station turns the marker into a group.
        val second = (group.tag as StationBasedMapDashboardActivity.UnavailableVehicle).vehicle
        // Passes the vehicle already on the marker; the assertion after it expects the tag to have
        // become an UnavailableVehiclesGroup.
        activity.setUnavailableVehicleGroupLocationMarker(second)
        assertTrue(group.tag is StationBasedMapDashboardActivity.UnavailableVehiclesGroup)

        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(group.position, 15f))
        settle()
        tapMarker(activity, group)
        assertTrue(group.isInfoWindowShown)
        val point = map(activity).projection.toScreenLocation(group.position)
        // The tap point lies 40 dp plus five pixels above the marker, where the info window is
        // drawn: at density 2 that is 85 pixels above.
        val above = point.y - 40 * activity.resources.displayMetrics.density - 5
        touch(activity.findViewById<MapView>(R.id.map), point.x.toFloat() to above, point.x.toFloat() to above)
        // Pressing the info window starts the search screen for a result, limited to unavailable
        // cars at parking 204.
        val list = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SearchActivity::class.java.name, list.component!!.className)
        assertTrue(list.getBooleanExtra("ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS", false))
        assertEquals(204, list.getParcelableExtra<GraphitiParking>("ARGUMENT_PARKING")!!.id)
    }

    /**
     * Answers the oldest pending start-for-result with RESULT_OK and the given data, popping it
     * from the queue.
     */
    private fun result(activity: Activity, data: Intent) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)

    @Test
    fun resultsOfTheSearchScreensRefreshTheMap() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())

        activity.findViewById<View>(R.id.filter_settings_layout).performClick()
        // Selecting only category 2 leaves none of the loaded vehicles, so the vehicle markers
        // empty and the filter badge appears.
        result(activity, Intent().putParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED",
            arrayListOf(de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem(2, "Compact car"))))
        settle()
        waitUntil { markers(activity, "mVehicleMarkersArray").isEmpty() }
        assertEquals(View.VISIBLE, visibility(activity, R.id.filter_badge))

        activity.findViewById<View>(R.id.search_layout).performClick()
        val place = com.google.android.libraries.places.api.model.Place("Steglitz", LatLng(52.45, 13.30))
        // A public search with a planned distance of 50 is summed up as "Business, 50 km" once the
        // reload has finished.
        result(activity, Intent().putExtra("ARGUMENT_CUSTOM_LOCATION", place).putExtra("ARGUMENT_IS_PRIVATE", false)
            .putExtra("ARGUMENT_PLANNED_DISTANCE", 50))
        // The camera moves to the place first; the reload then fits it to what was found there.
        assertEquals(LatLng(52.45, 13.30), map(activity).cameraPosition.target)
        de.torralix.fleetbutler.awaitRequests()
        settle()
        assertEquals("Business, 50 km", activity.findViewById<TextView>(R.id.search_more_info).text.toString())

        // The favourite is stored first so the favourites screen has one to return.
        de.torralix.fleetbutler.helper.FavoritesHelper.addFavoriteStation(activity, 1, 202)
        activity.findViewById<View>(R.id.favorites_view_layout).performClick()
        // A parking built here without a street; its centre is set on the SDK Location.
        val ostkreuz = GraphitiParking(id = 202, name = "Ostkreuz", town = "Berlin", zipcode = "10245",
            center = de.torralix.fleetbutler_sdk.models.Location().apply { lat = 52.5f; lng = 13.45f })
        // Returning a station from favourites selects it: the sheet is filled and its marker
        // raised.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("ARGUMENT_STATION", ostkreuz))
        assertEquals("Ostkreuz", activity.findViewById<TextView>(R.id.parking_name).text.toString())
        // Without a street, the town line stands alone.
        assertEquals("10245 Berlin", activity.findViewById<TextView>(R.id.parking_address).text.toString())
        assertEquals(1f, marker(activity, "mParkingMarkersArray", "Ostkreuz").zIndex)
    }

    /**
     * Centres the camera on target at zoom 14 and presses search again, then lets two request
     * rounds finish; performClick fires even while the button is hidden.
     */
    private fun searchEmptyRegion(activity: StationBasedMapDashboardActivity, target: LatLng) {
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14f))
        activity.findViewById<View>(R.id.search_again).performClick()
        repeat(2) {
            de.torralix.fleetbutler.awaitRequests()
            settle()
        }
    }

    @Test
    fun discoveryOpensInLoggedInModeAndTheCalloutStaysClosedOnceClosed() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        assertEquals(View.VISIBLE, visibility(activity, R.id.discovery_layout))
        // Few items are loaded: the callout shows after its delay.
        touch(activity.findViewById<MapView>(R.id.map), 100f to 200f, 110f to 200f, 120f to 200f)
        settle()
        assertEquals(View.VISIBLE, visibility(activity, R.id.discovery_callout_layout))
        // Closing the callout must survive later map moves.
        activity.findViewById<View>(R.id.discovery_callout_close).performClick()
        settle()
        touch(activity.findViewById<MapView>(R.id.map), 100f to 200f, 110f to 200f, 120f to 200f)
        settle()
        assertEquals(View.GONE, visibility(activity, R.id.discovery_callout_layout))

        activity.findViewById<View>(R.id.discovery_layout).performClick()
        val discovery = started(activity, DiscoveryDashboardActivity::class.java)
        assertEquals(DiscoveryDashboardActivity::class.java.name, discovery.component!!.className)
        assertTrue(discovery.getBooleanExtra(DiscoveryDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, false))
        // The user's team ids and the current camera target travel to the discovery screen.
        assertEquals(listOf(1, 2), discovery.getIntegerArrayListExtra(DiscoveryDashboardActivity.ARGUMENT_USER_TEAM_IDS))
        assertEquals(map(activity).cameraPosition.target, discovery.getParcelableExtra(DiscoveryDashboardActivity.ARGUMENT_CAMERA_POSITION))

        // Where the team has nothing, the discovery service decides: no other team offers near
        // Hamburg, Campus Cars does near Munich, and once closed the callout stays closed.
        val hamburg = LatLng(53.55, 10.0)
        // Each region gets a fresh dashboard opened with the location granted there.
        grantLocation(hamburg.latitude, hamburg.longitude)
        val far = loaded(open())
        searchEmptyRegion(far, hamburg)
        assertEquals(View.GONE, visibility(far, R.id.discovery_callout_layout))
        val munich = LatLng(48.15, 11.58)
        grantLocation(munich.latitude, munich.longitude)
        val south = loaded(open())
        searchEmptyRegion(south, munich)
        assertEquals(View.VISIBLE, visibility(south, R.id.discovery_callout_layout))
        south.findViewById<View>(R.id.discovery_callout_close).performClick()
        settle()
        searchEmptyRegion(south, munich)
        assertEquals(View.GONE, visibility(south, R.id.discovery_callout_layout))
    }

    @Test
    fun tappingACardOpensTheCarsCalendar() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        val cards = activity.findViewById<RecyclerView>(R.id.list_vehicle)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val calendar = started(activity, AvailabilityCalendarActivity::class.java)
        assertEquals(AvailabilityCalendarActivity::class.java.name, calendar.component!!.className)
        // The first card belongs to car 103; the calendar also gets the privacy flag and the
        // parameters for loading the car.
        assertEquals(103, calendar.getIntExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, 0))
        assertTrue(calendar.getBooleanExtra(AvailabilityCalendarActivity.ARGUMENT_IS_PRIVATE, false))
        // The parameters arrive as a serialized map; only the slot flag is checked.
        val params = calendar.getSerializableExtra(AvailabilityCalendarActivity.ARGUMENT_PARAMS_FOR_GET_CAR) as Map<*, *>
        assertEquals(true, params["include_next_available_slot"])
        assertTrue(calendar.hasExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_FROM))
    }

    /** Whether the consent modal is among the screens started since the last look. */
    private fun askedForConsent(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        .any { it.component?.className == SurveyConsentActivity::class.java.name }

    @Test
    fun surveyConsentIsAskedOnOpeningUntilAgreedOrDeclined() {
        stub.signIn()
        // Built directly instead of through open, so no consent answer is stored beforehand and
        // the controller stays available for pause and resume.
        val first = Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java,
            Intent(app, StationBasedMapDashboardActivity::class.java)).setup()
        // The consent modal is the first screen started on opening.
        val consent = shadowOf(first.get()).nextStartedActivity
        assertEquals(SurveyConsentActivity::class.java.name, consent.component!!.className)
        de.torralix.fleetbutler.open(SurveyConsentActivity::class.java, consent).findViewById<View>(R.id.secondary_button).performClick()
        // "Maybe later": coming back to the map does not ask again at once, a new map does.
        first.pause().resume()
        assertFalse(askedForConsent(first.get()))
        assertTrue(askedForConsent(de.torralix.fleetbutler.open(StationBasedMapDashboardActivity::class.java)))

        for (answer in listOf(SurveyHelper.EnumSurveyConsentState.AGREED, SurveyHelper.EnumSurveyConsentState.DONT_ASK)) {
            SurveyHelper.setSurveyConsentState(app, answer)
            // Both AGREED and DONT_ASK keep a new map from asking.
            assertFalse(askedForConsent(de.torralix.fleetbutler.open(StationBasedMapDashboardActivity::class.java)))
        }
    }

    /**
     * Clicks the menu frame, takes the latest popup menu from ShadowPopupMenu and calls its item
     * listener directly with the item of the given id.
     */
    private fun menuItem(activity: Activity, id: Int) {
        activity.findViewById<View>(R.id.menu_frame).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    @Test
    fun driverPartsShowMessagesBookingsMenuReferralAndTheTeamsPageOnce() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        // Opening the dashboard first starts the team's page as a URL view.
        assertEquals("https://portal.fleet.example/news/city-fleet", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(View.VISIBLE, visibility(activity, R.id.messages_badge_frame))
        assertEquals("2", activity.findViewById<TextView>(R.id.messages_badge).text.toString())
        activity.findViewById<View>(R.id.messages_view_layout).performClick()
        // The message center is opened from the intent the dashboard started.
        val center = de.torralix.fleetbutler.open(MessageCenterActivity::class.java, started(activity, MessageCenterActivity::class.java))
        val messages = center.findViewById<android.widget.ListView>(R.id.list)
        // Messages load asynchronously, so the count is awaited.
        waitUntil { messages.adapter?.count == 3 }
        assertEquals("Winter tyres", (messages.adapter.getItem(0) as Map<*, *>)["title"])

        assertEquals(1, activity.findViewById<RecyclerView>(R.id.list_bookings).adapter!!.itemCount)
        // The booking load also stores the booking for offline use, read back through
        // BookingHelper.
        assertEquals("Zoe 5", de.torralix.fleetbutler.helper.BookingHelper.getOfflineBookings(activity).single().carLabel)

        menuItem(activity, R.id.menu_help)
        // Each menu item must start its own screen; started also drops other queued starts.
        started(activity, SupportActivity::class.java)
        menuItem(activity, R.id.menu_settings)
        started(activity, SettingsActivity::class.java)
        menuItem(activity, R.id.menu_pin)
        started(activity, UserPinActivity::class.java)

        activity.findViewById<View>(R.id.friends_referral_frame).performClick()
        assertEquals("https://portal.fleet.example/invite/city-fleet", shadowOf(activity).nextStartedActivity.dataString)

        // The team's page opens only once.
        val again = loaded(open())
        // A second dashboard starts nothing, so the team's page is not shown again.
        assertEquals(null, shadowOf(again).nextStartedActivity)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun qrCodesAppLinksNotificationsAndTeamChangesAreHandled() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        activity.findViewById<View>(R.id.scan_qr_code).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        // Encodes the team link into a 200 by 200 bit matrix; true cells are painted black, the
        // rest white.
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode("https://portal.fleet.example/teams/2", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        val file = java.io.File(activity.filesDir, "qr.png").apply { outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        // The PNG's path is handed to the pending capture request as if the camera screen returned
        // it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra(ImageCaptureActivity.ARGUMENT_IMAGE_PATH, file.path))
        // Decoding the team link switches the selected team to 2.
        waitUntil { de.torralix.fleetbutler_sdk.Api.getInstance().selectedTeam!!.id == 2 }
        de.torralix.fleetbutler.awaitRequests()
        // Campus Cars shows no stations: only its vehicle is loaded, with the team's own flags.
        assertTrue(markers(activity, "mParkingMarkersArray").isEmpty())
        assertEquals(listOf<String>(), ReflectionHelpers.getField<List<String>>(activity, "mTeamFlags"))

        // A static car link opens the calendar for the car in its path.
        val car = (open(Intent().putExtra("ARGUMENT_STATIC_LINK", android.net.Uri.parse("https://portal.fleet.example/cars/105"))))
        assertEquals(105, started(car, AvailabilityCalendarActivity::class.java).getIntExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, 0))

        // A notification id makes the dashboard start the message center.
        val tapped = open(Intent().putExtra(DriverDashboardActivity.ARGUMENT_APP_USER_NOTIFICATION_ID, 402))
        started(tapped, MessageCenterActivity::class.java)

        // The team id comes as a string extra; it switches the selected team back to 1.
        val changed = open(Intent().putExtra("ARGUMENT_TEAM", "1"))
        waitUntil { de.torralix.fleetbutler_sdk.Api.getInstance().selectedTeam!!.id == 1 }
        loaded(changed)
        assertEquals(listOf("hide_unavailable_vehicles"), ReflectionHelpers.getField<List<String>>(changed, "mTeamFlags"))
    }

    @Test
    fun signOutFromTheMenuAndOnAnExpiredTokenRestartsSignedOut() {
        stub.signIn()
        grantLocation()
        val activity = loaded(open())
        de.torralix.fleetbutler.helper.FavoritesHelper.addFavoriteStation(activity, 1, 202)
        // Signing out from the menu clears the token and the stored favourites and routes to a new
        // task.
        menuItem(activity, R.id.menu_sign_out)
        val routing = started(activity, RoutingActivity::class.java)
        assertTrue(routing.getBooleanExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", false))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, routing.flags)
        assertEquals(null, de.torralix.fleetbutler_sdk.Api.getInstance().token)
        assertFalse(de.torralix.fleetbutler.helper.FavoritesHelper.isStationSelectedAsFavorite(activity, 1, 202))

        // The backend ends the session behind the app's back: the next request signs out.
        val token = stub.signIn().result!!.jwt
        val expired = loaded(open())
        // The session is ended directly at the stub backend with its own HTTP client, outside the
        // app.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(stub.backend.baseUrl() + "/users/sign_out")
            .header("Authorization", "Bearer $token").delete().build()).execute().close()
        // The next request the app makes meets the ended session, which signs out and routes
        // again.
        expired.findViewById<View>(R.id.search_again).performClick()
        started(expired, RoutingActivity::class.java)
        assertEquals(null, de.torralix.fleetbutler_sdk.Api.getInstance().token)
    }

    @Test
    fun locationIsAskedAfterASecondAndDecidesTheInitialLoad() {
        stub.signIn()
        val denied = open()
        // Nothing is requested on opening; the request comes after the delay.
        assertEquals(null, shadowOf(denied).lastRequestedPermission)
        // 1100 milliseconds is past the one-second delay, so the request has been made.
        shadowOf(app.mainLooper).idleFor(Duration.ofMillis(1100))
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        // The callback is called directly with a denial; the load goes on without the my-location
        // layer.
        denied.onRequestPermissionsResult(DriverDashboardActivity.LOCATION_PERMISSION_REQUEST,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        loaded(denied)
        assertFalse(map(denied).isMyLocationEnabled)

        val granted = open()
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        // The location is granted before the granted result is delivered, so the load can use it.
        grantLocation(52.45, 13.30)
        granted.onRequestPermissionsResult(DriverDashboardActivity.LOCATION_PERMISSION_REQUEST,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        loaded(granted)
        assertTrue(map(granted).isMyLocationEnabled)
        assertTrue(map(granted).projection.visibleRegion.latLngBounds.contains(LatLng(52.45, 13.30)))

        map(granted).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(48.0, 11.0), 12f))
        // The current-location button brings the camera back from Munich to the granted location.
        granted.findViewById<View>(R.id.current_location_frame).performClick()
        assertEquals(LatLng(52.45, 13.30), map(granted).cameraPosition.target)
    }
}
