/*
 * Turns the fee type strings of JSON into constants for Jackson and back through toString. Null
 * input returns null quietly, while any unmatched string is logged and also returns null, so
 * callers must handle a null fee type.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiDiscoveryPoiOfferFeeType {
    SIGNUP("signup"),
    SUBSCRIPTION("subscription"),
    DISCOUNT("discount");

    private final String value;

    EnumGraphitiDiscoveryPoiOfferFeeType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiDiscoveryPoiOfferFeeType fromStringValue(String value) {
        if (value == null) return null;

        if (value.equals("signup")) return SIGNUP;
        if (value.equals("subscription")) return SUBSCRIPTION;
        if (value.equals("discount")) return DISCOUNT;

        Log.w("EnumGraphitiDiscoveryPoiOfferFeeType", "Invalid enum value \""+ value + "\"");
        return null;
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
