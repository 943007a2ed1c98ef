/*
 * Maps the backend's location kind strings to constants when Jackson reads them, and toString
 * gives the string back.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumLocationKind {
    PARKING("parking"),
    EXPECTED_PICKUP("expected_pickup");

    private final String value;

    EnumLocationKind(String value) {
        this.value = value;
    }

    /**
     * An unknown string is logged and becomes null.
     */
    @JsonCreator
    protected static EnumLocationKind fromStringValue(String value) {
        // Matching is exact and case-sensitive, so "Parking" is logged and gives null.
        if (value == null) return null;

        if (value.equals("parking")) return PARKING;
        if (value.equals("expected_pickup")) return EXPECTED_PICKUP;

        Log.w("EnumLocationKind", "Invalid enum value \"" + value + "\"");
        return null;
    }

    @Override
    public String toString() {
        // Each constant sets value, so this returns the backend string, e.g. "expected_pickup".
        return value != null ? value : "";
    }
}
