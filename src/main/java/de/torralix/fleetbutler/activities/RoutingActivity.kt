package de.torralix.fleetbutler.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.Api

/**
 * The launcher: a signed-in user of a team with the station-based map goes to the map dashboard,
 * with the app link and team it was started with; everyone else to the discovery dashboard, with
 * the ids of the user's teams.
 */
class RoutingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.getBooleanExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", false)) {
            Toast.makeText(this, R.string.routing_logged_out_notice, Toast.LENGTH_LONG).show()
        }
        if (intent.getBooleanExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", false)) {
            Toast.makeText(this, R.string.routing_password_reset_notice, Toast.LENGTH_LONG).show()
        }

        val isSignedIn = Api.getInstance().token != null
        val next = if (isSignedIn && TeamHelper.featureStationBasedMap()) {
            Intent(this, StationBasedMapDashboardActivity::class.java).apply {
                intent.extras?.let { putExtras(it) }
                (intent.getParcelableExtra<Uri>("ARGUMENT_STATIC_LINK") ?: intent.data)?.let {
                    putExtra("ARGUMENT_STATIC_LINK", it)
                }
            }
        } else {
            Intent(this, DiscoveryDashboardActivity::class.java)
                .putExtra(DiscoveryDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, isSignedIn)
                .putIntegerArrayListExtra(DiscoveryDashboardActivity.ARGUMENT_USER_TEAM_IDS, ArrayList(Api.getInstance().teams.map { it.id }))
        }
        startActivity(next)
        finish()
    }
}
