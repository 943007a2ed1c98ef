/*
 * Maps restriction type strings from JSON to constants for Jackson, returning each constant's
 * string from toString. Unknown or null strings become null, and only the unknown ones log a
 * warning.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiDiscoveryPoiOfferRestrictionType {
    /**
     * The wire string has an underscore after the first letter, so only "e_mail_verification"
     * matches here, not "email_verification".
     */
    EMAIL_VERIFICATION("e_mail_verification"),
    DRIVER_LICENSE_VERIFICATION("driver_license_verification"),
    CANCELLATION_FEES("cancellation_fees");

    private final String value;

    EnumGraphitiDiscoveryPoiOfferRestrictionType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiDiscoveryPoiOfferRestrictionType fromStringValue(String value) {
        if (value == null) return null;

        if (value.equals("e_mail_verification")) return EMAIL_VERIFICATION;
        if (value.equals("driver_license_verification")) return DRIVER_LICENSE_VERIFICATION;
        if (value.equals("cancellation_fees")) return CANCELLATION_FEES;

        Log.w("EnumGraphitiDiscoveryPoiOfferRestrictionType", "Invalid enum value \""+ value + "\"");
        return null;
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
