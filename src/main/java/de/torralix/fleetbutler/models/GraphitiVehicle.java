/*
 * Holds one vehicle as a search or Api.getCar returns it: identity, availability, distance,
 * location, fuel and pricing. It is Serializable, as are its Slot, Location and TariffSlot parts.
 */
package de.torralix.fleetbutler.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.TariffSlot;

public class GraphitiVehicle implements Serializable {
    public Integer id;
    public String label;
    public String license;
    public String carModelName;
    public Boolean available;
    /** Metres from the center position of the search. */
    public Double distance;
    /**
     * The vehicle's next free span, returned when setIncludeNextAvailableSlot asks for it.
     */
    public Slot nextAvailableSlot;
    public Location locationDetails;
    public String vehicleType;
    public String fuelType;
    public Integer fuelLevel;
    public List<TariffSlot> pricing;

    public static class Slot implements Serializable {
        public Calendar from;
        public Calendar until;
    }
}
