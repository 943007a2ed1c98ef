/*
 * Converts the position type strings of JSON into constants for Jackson and back through toString;
 * null stays null and any other unmatched string is logged and mapped to null.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiDiscoveryPoiPositionType {
    STANDALONE("standalone"),
    PARKING("parking");

    private final String value;

    EnumGraphitiDiscoveryPoiPositionType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiDiscoveryPoiPositionType fromStringValue(String value) {
        if (value == null) return null;

        // Matching is exact, so a value such as "PARKING" is rejected.
        if (value.equals("standalone")) return STANDALONE;
        if (value.equals("parking")) return PARKING;

        Log.w("EnumGraphitiDiscoveryPoiPositionType", "Invalid enum value \""+ value + "\"");
        return null;
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
