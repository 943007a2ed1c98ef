package de.torralix.fleetbutler.models;

import java.util.Calendar;

import de.torralix.fleetbutler_sdk.models.Location;

public class GraphitiVehicle {
    public Integer id;
    public String label;
    public String license;
    public String carModelName;
    public Boolean available;
    /** Metres from the center position of the search. */
    public Double distance;
    public Slot nextAvailableSlot;
    public Location locationDetails;
    public String fuelType;
    public Integer fuelLevel;

    public static class Slot {
        public Calendar from;
        public Calendar until;
    }
}
