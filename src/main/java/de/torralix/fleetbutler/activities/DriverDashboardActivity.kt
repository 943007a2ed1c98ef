/*
 * Base for driver dashboards: subclasses supply the toolbar, the refresh indicator and the
 * reactions to team selection, messages and link handling, and call the setup methods here to wire
 * the shared views. Bookings are shown first from the copy kept on the device, then replaced by
 * the backend's answer, which is also written back to that copy. Links from intents and scanned QR
 * codes both go through handleAppLinks, which brackets its work with onAppLinksHandlingStarted and
 * onAppLinksHandlingFinished. The setup methods look views up by id, so a layout holding those ids
 * must be set before they are called.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.openCreateBooking
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.SignOutCallback
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Team
import org.json.JSONObject
import java.util.Calendar

/**
 * What every driver dashboard has around its own content: the menu, the current bookings, the
 * message badge and center, friends referral, the QR code scanner, app links, the team's custom
 * page, sign-out on an expired token and the location permission.
 */
abstract class DriverDashboardActivity : BaseActivity() {

    /**
     * Never read or set in this class; it is protected for subclasses.
     */
    protected var mLastKnownLocation: Location? = null
    /**
     * One adapter for the activity's lifetime; showBookings swaps its list instead of creating a
     * new adapter.
     */
    private val mBookingsAdapter = BookingsAdapter()

    abstract fun getToolbar(): Toolbar

    abstract fun setRefreshing(isRefreshing: Boolean)

    /** The team is selected; [staticLink] is a link still to be handled, if any. */
    abstract fun onTeamSelectedForStaticLink(selectedTeam: Team, staticLink: Uri?)

    abstract fun onReceivedAppUserNotifications(appUserNotifications: List<AppUserNotification>)

    abstract fun onReceivedEmptyAppUserNotifications()

    abstract fun onAppLinksHandlingStarted()

    abstract fun onAppLinksHandlingFinished()

    /**
     * Overrides that skip super lose the referral-button update and the custom-page check for the
     * new team.
     */
    open fun onTeamSelected(selectedTeam: Team?) {
        handleFriendsReferralVisibility()
        checkCustomUrlFromServer()
    }

    open fun onLocationPermissionGranted() {}

    open fun onLocationPermissionDenied() {}

    /** The menu behind R.id.menu_frame: help, settings, PIN and sign out. */
    protected fun setupMenu() {
        // A new PopupMenu is built on every tap, anchored to the tapped frame.
        findViewById<View>(R.id.menu_frame).setOnClickListener { anchor ->
            val menu = PopupMenu(this, anchor)
            menu.inflate(R.menu.menu_driver_dashboard)
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_help -> startActivity(Intent(this, SupportActivity::class.java))
                    R.id.menu_settings -> startActivity(Intent(this, SettingsActivity::class.java))
                    R.id.menu_pin -> startActivity(Intent(this, UserPinActivity::class.java))
                    R.id.menu_sign_out -> Api.getInstance().signOut(this, SignOutCallback(this, false))
                }
                // Returning true reports every item, including ids not listed above, as handled.
                true
            }
            menu.show()
        }
    }

    /** Shows the bookings kept on the device until the backend answers. */
    protected fun setupBookingsLayout() {
        findViewById<RecyclerView>(R.id.list_bookings).apply {
            layoutManager = LinearLayoutManager(this@DriverDashboardActivity)
            adapter = mBookingsAdapter
        }
        // The stored copy appears at once; it stays until updateCurrentBooking replaces it.
        showBookings(BookingHelper.getOfflineBookings(this))
    }

    private fun showBookings(bookings: List<GraphitiBooking>) {
        mBookingsAdapter.bookings = bookings
        // The whole list is replaced, so every row is redrawn.
        mBookingsAdapter.notifyDataSetChanged()
        // The section is shown on the first data even when it is empty; the empty label then
        // stands in for the list.
        findViewById<View>(R.id.bookings_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.bookings_empty).visibility = if (bookings.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Loads the user's current bookings and keeps them on the device. */
    fun updateCurrentBooking(isRefreshing: Boolean) {
        // The indicator follows the caller's flag here and is cleared in finished.
        setRefreshing(isRefreshing)
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiBooking>>().getGraphitiCallResults(
            this,
            GraphitiGenericArrayResponse(GraphitiBooking::class.java).classType,
            listOf("bookings"),
            ParamsForGraphitiCallBuilder().export(),
            object : Callback<GraphitiGenericArrayResponse<GraphitiBooking>>() {
                override fun success(response: GraphitiGenericArrayResponse<GraphitiBooking>) {
                    // A missing data array counts as no bookings, which overwrites the stored copy
                    // with an empty list and shows the empty label.
                    val bookings = response.data.orEmpty()
                    BookingHelper.setOfflineBookings(this@DriverDashboardActivity, bookings)
                    showBookings(bookings)
                }

                override fun failure(error: Callback.Error, json: JSONObject) {
                    // Failures leave the bookings already on screen; only an expired session is
                    // acted on.
                    handleExpiredAccessToken(error, json)
                }

                override fun finished() {
                    setRefreshing(false)
                }
            }
        )
    }

    /** The friends referral button opens the team's referral link. */
    protected fun setupFriendsReferral() {
        findViewById<View>(R.id.friends_referral_frame).setOnClickListener {
            // With no team or no link the tap does nothing; handleFriendsReferralVisibility hides
            // the button in that case.
            Api.getInstance().selectedTeam?.referralLink?.let {
                WebRoutesHelper.openUrlInChromeTab(this, it, appendAppId = false, expectAppId = false)
            }
        }
        handleFriendsReferralVisibility()
    }

    /** The button shows only when the selected team has a referral link. */
    fun handleFriendsReferralVisibility() {
        // A null team, a null link and an empty link all hide the button.
        val hasReferral = !Api.getInstance().selectedTeam?.referralLink.isNullOrEmpty()
        findViewById<View>(R.id.friends_referral_frame).visibility = if (hasReferral) View.VISIBLE else View.GONE
    }

    /** A short pulse that draws the eye to a visible referral button. */
    fun animateFriendsReferralButton() {
        val button = findViewById<View>(R.id.friends_referral_frame)
        // Grows to 120% over 200 ms and shrinks back over another 200 ms; a hidden button is
        // skipped.
        if (button.visibility == View.VISIBLE) {
            button.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
                .withEndAction { button.animate().scaleX(1f).scaleY(1f).setDuration(200).start() }
                .start()
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the result API requires. The picture is decoded only when the capture returned OK together
     * with a path.
     */
    private val mQrCodeImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = result.data?.getStringExtra(ImageCaptureActivity.ARGUMENT_IMAGE_PATH)
        if (result.resultCode == RESULT_OK && path != null) {
            decodeQrCode(path)?.let { handleAppLinks(Uri.parse(it)) }
        }
    }

    /** The QR button takes a picture of a code and handles the link it holds like an app link. */
    protected fun setupQrCodeLayout() {
        findViewById<View>(R.id.scan_qr_code).setOnClickListener {
            mQrCodeImageLauncher.launch(Intent(this, ImageCaptureActivity::class.java))
        }
    }

    fun changeQrCodeButtonVisibility(isVisible: Boolean) {
        findViewById<View>(R.id.scan_qr_code).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    private fun decodeQrCode(path: String): String? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        // Pixels are copied into one ARGB int array, row by row with a stride of the width, which
        // is the layout RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Any decoding failure, such as no code in the picture, returns null, so the scan is
        // dropped without a message.
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Links naming a team (/teams/{id}) select it; links naming a car (/cars/{id}) open its
     * booking. Other links are left alone.
     */
    fun handleAppLinks(link: Uri) {
        val segments = link.pathSegments
        val id = segments.getOrNull(1)?.toIntOrNull() ?: return
        // Only the two known first segments start handling, so other links fire neither the
        // started nor the finished hook.
        when (segments.first()) {
            "teams" -> {
                onAppLinksHandlingStarted()
                TeamHelper.changeSelectedTeam(this, id, object : TeamHelper.TeamChangeListener {
                    override fun teamChanged(team: Team) {
                        // Each outcome of the team change reports finished, matching the started
                        // call above.
                        onAppLinksHandlingFinished()
                        onTeamSelected(team)
                    }

                    override fun teamChangeFailed() {
                        onAppLinksHandlingFinished()
                    }
                })
            }
            "cars" -> {
                onAppLinksHandlingStarted()
                // The booking window runs from now to the end CalendarHelper suggests; the same
                // from, until, scope and params are passed on, so the booking screen opens with
                // the query that found the car.
                val from = Calendar.getInstance()
                val until = CalendarHelper.getSuitableRecommendedCarAvailableUntil(from)
                val isPrivate = TeamHelper.isDefaultModePrivate()
                val params = Api.ParamsForGetCarBuilder().apply {
                    setIsPrivate(isPrivate)
                    // Unavailable cars and their next free slot are requested as well, so the
                    // linked car is returned whether or not it is free now.
                    setIncludeUnavailableCars(true)
                    setIncludeNextAvailableSlot(true)
                    setFrom(from)
                    setUntil(until)
                }
                Api.getInstance().getCar(this, id, params, object : GraphitiBasicCallback<GraphitiVehicle>(this) {
                    override fun success(vehicle: GraphitiVehicle) {
                        openCreateBooking(vehicle, from, until, isPrivate, params)
                    }

                    // finished closes the handling after success or failure; reporting failures is
                    // left to GraphitiBasicCallback.
                    override fun finished() {
                        onAppLinksHandlingFinished()
                    }
                })
            }
        }
    }

    /** Opens the message center when the app was started from a tapped notification. */
    protected fun handleBackgroundNotification() {
        if (intent.hasExtra(ARGUMENT_APP_USER_NOTIFICATION_ID)) {
            // The extra is removed so a later call with the same intent does not open the message
            // center again.
            intent.removeExtra(ARGUMENT_APP_USER_NOTIFICATION_ID)
            showMessageCenter()
        }
    }

    /** Opens the selected team's custom page, once per page. */
    protected fun checkCustomUrlFromServer() {
        val url = Api.getInstance().selectedTeam?.customUrl
        // markCustomUrlOpened is reached only for a non-empty url, and the page opens only when it
        // returns true.
        if (!url.isNullOrEmpty() && TeamHelper.markCustomUrlOpened(this, url)) {
            WebRoutesHelper.openUrlInChromeTab(this, url, appendAppId = false, expectAppId = false)
        }
    }

    fun showMessageCenter() {
        startActivity(Intent(this, MessageCenterActivity::class.java))
    }

    /** Asks the user's messages for the badge. */
    fun checkAppUserNotifications() {
        UserNotificationsHelper.loadAppUserNotifications(this) { notifications ->
            if (notifications.isEmpty()) onReceivedEmptyAppUserNotifications() else onReceivedAppUserNotifications(notifications)
        }
    }

    /** An expired session signs the user out. */
    fun handleExpiredAccessToken(error: Callback.Error?, json: JSONObject?) {
        // Only NOT_AUTHENTICATED while a token is still held signs out; without a token there is
        // no session to end. The json is not read.
        if (error == Callback.Error.NOT_AUTHENTICATED && Api.getInstance().token != null) {
            Api.getInstance().signOut(this, SignOutCallback(this, false))
        }
    }

    fun checkForLocationPermission() {
        // Fine and coarse are requested together, and only a missing fine grant triggers the
        // request; only the first result decides the outcome below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which the platform sends when the request is interrupted, fires
        // neither hook.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) onLocationPermissionGranted() else onLocationPermissionDenied()
        }
    }

    private class BookingsAdapter : RecyclerView.Adapter<BookingsAdapter.ViewHolder>() {
        var bookings = listOf<GraphitiBooking>()

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(android.R.id.text1)
            val range: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val booking = bookings[position]
            holder.title.text = booking.carLabel
            // Shows "from – until" and drops a null end; with both null the second line is empty.
            holder.range.text = listOfNotNull(booking.from, booking.until).joinToString(" – ") { PrintHelper.getShortDateTimeString(it) }
        }

        override fun getItemCount() = bookings.size
    }

    companion object {
        const val ARGUMENT_APP_USER_NOTIFICATION_ID = "ARGUMENT_APP_USER_NOTIFICATION_ID"
        /**
         * Request code that ties the permission result in onRequestPermissionsResult to
         * checkForLocationPermission.
         */
        const val LOCATION_PERMISSION_REQUEST = 3
    }
}
