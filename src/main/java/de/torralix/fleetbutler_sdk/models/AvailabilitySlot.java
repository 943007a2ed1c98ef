package de.torralix.fleetbutler_sdk.models;

import java.io.Serializable;
import java.util.Calendar;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/**
 * A span of a car's calendar: free to book, or booked.
 */
public class AvailabilitySlot extends BaseModel implements Serializable {
    public Boolean available;
    public Calendar from;
    public Calendar until;
}
