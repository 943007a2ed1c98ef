/*
 * Converts the driver license status strings used in JSON into constants for Jackson, and back
 * into strings through toString. Unknown input is logged and becomes null instead of failing
 * deserialization.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiCurrentDriverLicenseVerificationStatus {
    MISSING("missing"),
    VALID("valid"),
    ABOUT_TO_EXPIRE("about_to_expire"),
    EXPIRED("expired");

    private final String value;

    EnumGraphitiCurrentDriverLicenseVerificationStatus(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiCurrentDriverLicenseVerificationStatus fromStringValue(String value) {
        if (value == null) return null;

        // Each case repeats a constant's string by hand, so a new constant also needs a new case
        // here or it will deserialize as null.
        switch (value) {
            case "missing":
                return MISSING;
            case "valid":
                return VALID;
            case "about_to_expire":
                return ABOUT_TO_EXPIRE;
            case "expired":
                return EXPIRED;

            default:
                Log.w("EnumGraphitiCurrentDriverLicenseVerificationStatus", "Invalid enum value \""+ value + "\"");
                return null;
        }
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
