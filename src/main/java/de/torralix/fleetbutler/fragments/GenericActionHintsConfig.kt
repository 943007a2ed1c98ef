/*
 * Holds the text, icon and style options for an action-hint screen and flattens them into a Parcel
 * so they can travel inside a Bundle. writeToParcel writes the fields in a fixed order, and
 * CREATOR reads them back in that same order. Any field that is added, removed or reordered must
 * be changed on both sides together. Booleans travel as 1/0 ints, and the nullable icon id is
 * preceded by a presence flag.
 */
package de.torralix.fleetbutler.fragments

import android.os.Parcel
import android.os.Parcelable

data class GenericActionHintsConfig(
    val isLightMode: Boolean = false,
    val hasSimpleIcon: Boolean = false,
    val title: String? = null,
    val iconDrawableId: Int? = null,
    val description: String? = null,
    val additionalInfo: String? = null,
    val additionalInfoOutstandingTextPart: String? = null,
    val additionalInfoLink: String? = null,
    val primaryButtonTitle: String? = null,
    val secondaryButtonTitle: String? = null,
    val additionalButtonTitle: String? = null
): Parcelable {

    /**
     * The write order here must match the read order in createFromParcel exactly. writeString
     * accepts null, so every nullable text field comes back as null rather than as an empty
     * string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isLightMode) 1 else 0)
        parcel.writeInt(if (hasSimpleIcon) 1 else 0)
        parcel.writeString(title)
        // With iconDrawableId = null, a single 0 is written. With iconDrawableId = 42, 1 and then
        // 42 are written, so the reader consumes one or two ints depending on the flag.
        if (iconDrawableId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(iconDrawableId)
        }
        parcel.writeString(description)
        parcel.writeString(additionalInfo)
        parcel.writeString(additionalInfoOutstandingTextPart)
        parcel.writeString(additionalInfoLink)
        parcel.writeString(primaryButtonTitle)
        parcel.writeString(secondaryButtonTitle)
        parcel.writeString(additionalButtonTitle)
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GenericActionHintsConfig> {
            override fun createFromParcel(parcel: Parcel): GenericActionHintsConfig {
                return GenericActionHintsConfig(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    // a leading 0 marks a missing icon, otherwise the id follows
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<GenericActionHintsConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
