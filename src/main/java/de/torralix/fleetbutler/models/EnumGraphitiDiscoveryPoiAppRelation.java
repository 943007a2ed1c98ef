/*
 * Maps the two app relation strings of JSON to constants for Jackson and back through toString;
 * null or unrecognized input yields null, the latter with a warning log.
 */
package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGraphitiDiscoveryPoiAppRelation {
    NATIVE("native"),
    FOREIGN("foreign");

    private final String value;

    EnumGraphitiDiscoveryPoiAppRelation(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGraphitiDiscoveryPoiAppRelation fromStringValue(String value) {
        if (value == null) return null;

        // Comparison is exact and case-sensitive, so "Native" falls through to the warning.
        if (value.equals("native")) return NATIVE;
        if (value.equals("foreign")) return FOREIGN;

        Log.w("EnumGraphitiDiscoveryPoiAppRelation", "Invalid enum value \""+ value + "\"");
        return null;
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
