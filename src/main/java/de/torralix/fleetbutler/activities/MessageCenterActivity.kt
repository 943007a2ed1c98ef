/*
 * Loads the user's messages through the shared helper and shows each as a two-line row of title
 * and body, newest first. The empty view stands in while there are no rows. Up finishes with the
 * slide-out-to-right exit.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper

/**
 * The messages the user received, newest first.
 */
class MessageCenterActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        setupToolbarWithHome()

        val list = findViewById<ListView>(R.id.list)
        list.emptyView = findViewById(R.id.empty)
        // Messages without a creation time sort last, because sortedByDescending puts null keys
        // after every value.
        UserNotificationsHelper.loadAppUserNotifications(this) { notifications ->
            val rows = notifications.sortedByDescending { it.createdAt?.timeInMillis }
                .map { mapOf("title" to it.title, "body" to it.body) }
            list.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                arrayOf("title", "body"), intArrayOf(android.R.id.text1, android.R.id.text2))
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "message_center")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
