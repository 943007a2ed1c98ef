package de.torralix.fleetbutler.models;

import java.util.Calendar;

/**
 * A booking of the user's that has not ended yet.
 */
public class GraphitiBooking {
    public Integer id;
    public Integer carId;
    public String carLabel;
    public Calendar from;
    public Calendar until;
}
