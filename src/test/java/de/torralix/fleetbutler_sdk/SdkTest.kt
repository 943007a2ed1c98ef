/*
 * Runs the SDK's Api singleton against the backend served by StubBackendRule. It covers sign-in
 * and its persistence across init, refreshing a stale selected team, Graphiti list queries with
 * fields, filters, sort, paging and stats, single-car lookups, and sign-out. The list helper
 * builds a GraphitiApi call for a path and exported parameters and awaits its Recorder, so each
 * query completes before the assertions. Times are built as exact UTC instants so they compare by
 * millisecond.
 */
package de.torralix.fleetbutler_sdk

import android.app.Application
import de.torralix.fleetbutler.StubBackendRule
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiOfferFeeType
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val api = Api.getInstance()
    @get:Rule
    val stub = StubBackendRule()

    /**
     * The response class comes from GraphitiGenericArrayResponse(type).classType, so the list
     * items deserialize as T; the path segments pick the endpoint.
     */
    private fun <T> list(type: Class<T>, path: List<String>, params: ParamsForGraphitiCallBuilder) =
        Recorder<GraphitiGenericArrayResponse<T>>().also {
            Api.GraphitiApi<GraphitiGenericArrayResponse<T>>().getGraphitiCallResults(
                app, GraphitiGenericArrayResponse(type).classType, path, params.export(), it)
        }.await()

    /**
     * clear() zeroes minutes, seconds and milliseconds, so two calls with the same values give
     * equal timeInMillis; Calendar months count from 0, so month 12 is set as 11.
     */
    private fun utc(year: Int, month: Int, day: Int, hour: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        clear()
        set(year, month - 1, day, hour, 0)
    }

    @Test
    fun signInStoresTheSessionAcrossRestarts() {
        // A rejected sign-in reports NOT_AUTHENTICATED and leaves no token.
        assertEquals(Callback.Error.NOT_AUTHENTICATED, stub.signIn(password = "wrong").error)
        assertNull(api.token)

        val response = stub.signIn().result!!
        assertEquals(response.jwt, api.token)
        assertEquals("Anna", api.user!!.firstName)
        assertEquals(listOf(1, 2), api.teams.map { it.id })
        // After sign-in, the first of the user's teams is selected.
        assertEquals(1, api.selectedTeam!!.id)

        api.setSelectedTeam(app, api.teams[1])
        // init reloads the stored session, keeping the token and the team selected before it.
        api.init(app, true, null, null)
        assertEquals(response.jwt, api.token)
        assertEquals(2, api.selectedTeam!!.id)
        // The token is accepted: the backend answers with the teams of this user only.
        val teams = list(GraphitiTeam::class.java, listOf("teams"), ParamsForGraphitiCallBuilder())
        assertEquals(listOf(1, 2), teams.result!!.data.map { it.id })
    }

    @Test
    fun changedTeamEtagRefreshesTheSelectedTeam() {
        stub.signIn()
        // This marks the stored team as outdated, so the next request sees a different etag from
        // the backend; the team is then refreshed without the list call waiting for it, hence the
        // waitUntil.
        api.setSelectedTeam(app, api.selectedTeam!!.apply { etag = "outdated"; name = "Old name" })
        list(GraphitiVehicle::class.java, listOf("cars"), ParamsForGraphitiCallBuilder()).also { assertNull(it.error) }
        waitUntil { api.selectedTeam!!.etag != "outdated" }
        assertEquals("city-fleet-1", api.selectedTeam!!.etag)
        assertEquals("City Fleet", api.selectedTeam!!.name)
    }

    @Test
    fun graphitiListsApplyFiltersFieldsSortPagesAndStats() {
        stub.signIn()
        // setFields limits teams to id, setExtraFields adds flags, and the filter keeps only team
        // 1, so name stays null.
        val teams = list(GraphitiTeam::class.java, listOf("teams"), ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id"))
            setExtraFields("teams", listOf("flags"))
            setFilter("id", null, 1)
        }).result!!.data
        assertEquals(1, teams.single().id)
        assertEquals(listOf("hide_unavailable_vehicles"), teams.single().flags)
        assertNull(teams.single().name)

        // Christmas Eve: car 101 is booked, 102 always is; 104 is commercial only.
        val cars = list(GraphitiVehicle::class.java, listOf("cars"), ParamsForGraphitiCallBuilder().apply {
            setFields("cars", listOf("id", "label"))
            setExtraFields("cars", listOf("available", "distance"))
            setFilter("is_private", null, true)
            setFilter("from", null, utc(2027, 12, 24, 9))
            setFilter("until", null, utc(2027, 12, 24, 11))
            setFilter("center_position", null, LatLng().apply { lat = 52.5f; lng = 13.45f }.toJSON())
            // false sorts nearest first: 103 comes before 101 here, and the query below, with the
            // same center and true, reverses them.
            setSort("distance", false)
            setPage("size", 5)
        }).result!!.data
        assertEquals(listOf(103, 101), cars.map { it.id })
        // Without an available filter the booked car 101 is still listed, flagged as unavailable.
        assertEquals(listOf(true, false), cars.map { it.available })
        assertTrue(cars[0].distance!! < cars[1].distance!!)
        // Only id and label were asked for, so other attributes such as the model name stay null.
        assertNull(cars[0].carModelName)

        val available = list(GraphitiVehicle::class.java, listOf("cars"), ParamsForGraphitiCallBuilder().apply {
            setFilter("from", null, utc(2027, 12, 22, 9))
            setFilter("until", null, utc(2027, 12, 22, 11))
            // In this earlier range 101 is free, so with available set it passes along with 103.
            setFilter("available", null, true)
            setFilter("center_position", null, LatLng().apply { lat = 52.5f; lng = 13.45f }.toJSON())
            setFilter("vehicle_category_id", null, listOf(1, 2))
            setFilter("bounding_box", null, BoundingBox().apply { neLat = 52.6f; neLng = 13.5f; swLat = 52.4f; swLng = 13.3f }.toJSON())
            setSort("distance", true)
        }).result!!.data
        assertEquals(listOf(101, 103), available.map { it.id })

        val parkings = list(GraphitiParking::class.java, listOf("parkings"), ParamsForGraphitiCallBuilder().apply {
            setExtraFields("parkings", listOf("locatable_cars_count"))
            // A two-part filter applies to the related cars; locatable_cars_count counts each
            // parking's cars that pass it.
            setFilter("cars", "is_private", false)
            setFilter("cars", "from", utc(2027, 12, 24, 9))
            setFilter("cars", "until", utc(2027, 12, 24, 11))
        }).result!!.data
        assertEquals(listOf(201 to 0, 202 to 1, 203 to 1), parkings.map { it.id to it.locatableCarsCount })

        val pois = list(GraphitiDiscoveryPoi::class.java, listOf("discovery", "pois"), ParamsForGraphitiCallBuilder().apply {
            setFilter("bounding_box", null, BoundingBox().apply { neLat = 52.6f; neLng = 13.5f; swLat = 52.4f; swLng = 13.3f }.toJSON())
            setExtraFields("pois", listOf("offers"))
            setPage("size", 2)
            // Three POIs match; with pages of 2, page 2 holds only the third, 303, while the total
            // count covers all three.
            setPage("number", 2)
            setStats("total", "count")
        }).result!!
        assertEquals(3, pois.stats.total.count)
        assertEquals(listOf(303), pois.data.map { it.id })
        assertEquals(EnumGraphitiDiscoveryPoiOfferFeeType.DISCOUNT, pois.data[0].offers[0].feeType)
    }

    @Test
    fun getCarAnswersForTheScopeAndRangeWithTheNextFreeSlot() {
        stub.signIn()
        // With unavailable cars included, car 103 is returned even though it is not available,
        // together with its next free slot.
        val params = Api.ParamsForGetCarBuilder().apply {
            setIsPrivate(true)
            setIncludeUnavailableCars(true)
            setIncludeNextAvailableSlot(true)
            setFrom(utc(2027, 12, 20, 11))
            setUntil(utc(2027, 12, 20, 13))
        }
        val car = Recorder<GraphitiVehicle>().also { api.getCar(app, 103, params, it) }.await().result!!
        assertEquals(false, car.available)
        assertEquals("VW e-Up", car.carModelName)
        // The values are compared as milliseconds, since Calendar equality also weighs zone and
        // other settings.
        assertEquals(utc(2027, 12, 20, 12).timeInMillis, car.nextAvailableSlot.from.timeInMillis)
        assertEquals(utc(2027, 12, 21, 10).timeInMillis, car.nextAvailableSlot.until.timeInMillis)

        params.setIncludeUnavailableCars(false)
        // Without that flag the same car is NOT_FOUND, and 104, commercial only per the note
        // above, is NOT_FOUND in the private scope.
        assertEquals(Callback.Error.NOT_FOUND, Recorder<GraphitiVehicle>().also { api.getCar(app, 103, params, it) }.await().error)
        assertEquals(Callback.Error.NOT_FOUND, Recorder<GraphitiVehicle>().also { api.getCar(app, 104, params, it) }.await().error)
    }

    @Test
    fun signOutEndsTheSession() {
        stub.signIn()
        val token = api.token
        val signOut = Recorder<EmptyHash>().also { api.signOut(app, it) }.await()
        // Sign-out answers with an empty hash and drops the token, and init afterwards finds no
        // session to restore.
        assertTrue(signOut.result is EmptyHash)
        assertNull(api.token)
        api.init(app, true, null, null)
        assertNull(api.token)

        // The old token is no longer accepted.
        val client = okhttp3.OkHttpClient()
        // A raw request bypasses the SDK to show that the backend itself now rejects the old token
        // with 401.
        val response = client.newCall(okhttp3.Request.Builder().url(stub.backend.baseUrl() + "/teams")
            .header("Authorization", "Bearer $token").build()).execute()
        assertEquals(401, response.code)
    }
}
