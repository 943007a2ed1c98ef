/*
 * Keeps favourite station ids per team in one preferences file, as one string set per team under
 * the key "team_" plus the team id. Adding and removing read the current set, build a changed copy
 * and write the whole set back. Clearing empties the file for every team at once.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import kotlin.jvm.JvmStatic

class FavoritesHelper {
    companion object {

        private const val PREFERENCES_KEY_FAVORITES = "PREFERENCES_KEY_FAVORITES"

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES_KEY_FAVORITES, Context.MODE_PRIVATE)

        /** The stations the user starred for the team. */
        @JvmStatic
        fun getFavoriteStationIds(context: Context, teamId: Int): Set<Int> {
            // The ids are stored as strings because preferences only hold string sets. orEmpty
            // covers a null result, and each entry is parsed back with toInt.
            return preferences(context).getStringSet("team_$teamId", emptySet()).orEmpty().map { it.toInt() }.toSet()
        }

        @JvmStatic
        fun isStationSelectedAsFavorite(context: Context, teamId: Int, stationId: Int): Boolean {
            return stationId in getFavoriteStationIds(context, teamId)
        }

        @JvmStatic
        fun addFavoriteStation(context: Context, teamId: Int, stationId: Int) {
            // Adding an id that is already present leaves the set unchanged. A new set is always
            // written, never the one that getStringSet returned.
            store(context, teamId, getFavoriteStationIds(context, teamId) + stationId)
        }

        @JvmStatic
        fun removeFavoriteStation(context: Context, teamId: Int, stationId: Int) {
            // Removing an id that is absent writes the same contents back.
            store(context, teamId, getFavoriteStationIds(context, teamId) - stationId)
        }

        @JvmStatic
        fun clearAllFavoriteStations(context: Context) {
            preferences(context).edit().clear().apply()
        }

        private fun store(context: Context, teamId: Int, stationIds: Set<Int>) {
            // For example, team 3 with stations 7 and 9 is stored under "team_3" as {"7", "9"}.
            preferences(context).edit().putStringSet("team_$teamId", stationIds.map { it.toString() }.toSet()).apply()
        }
    }
}
