package de.torralix.fleetbutler.models

import android.os.Parcelable
import de.torralix.fleetbutler_sdk.models.Location
import kotlinx.parcelize.Parcelize

/**
 * A station: where it is, its area (polygon, or circle of radius metres around the centre), and
 * how many matching vehicles stand there.
 */
@Parcelize
data class GraphitiParking(
    var id: Int? = null,
    var name: String? = null,
    var town: String? = null,
    var zipcode: String? = null,
    var street: String? = null,
    var streetNumber: String? = null,
    var radius: Float? = null,
    var polygon: List<Location>? = null,
    var navigationalPosition: Location? = null,
    var center: Location? = null,
    var locatableCarsCount: Int? = null
) : Parcelable
