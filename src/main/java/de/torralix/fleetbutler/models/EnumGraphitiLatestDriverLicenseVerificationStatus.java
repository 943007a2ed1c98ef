/*
 * Maps the latest driver license verification states, sent as JSON strings, to constants for
 * Jackson, and toString returns the same string. Unrecognized text is logged and becomes null, as
 * does null input.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiLatestDriverLicenseVerificationStatus {
    WAITING_EXTERNAL("waiting_external"),
    DECLINED("declined"),
    APPROVED("approved");

    private final String value;

    EnumGraphitiLatestDriverLicenseVerificationStatus(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiLatestDriverLicenseVerificationStatus fromStringValue(String value) {
        if (value == null) return null;

        // The case labels duplicate the constructor strings, so renaming a wire value means
        // changing both places.
        switch (value) {
            case "waiting_external":
                return WAITING_EXTERNAL;
            case "declined":
                return DECLINED;
            case "approved":
                return APPROVED;

            default:
                Log.w("EnumGraphitiLatestDriverLicenseVerificationStatus", "Invalid enum value \""+ value + "\"");
                return null;
        }
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
