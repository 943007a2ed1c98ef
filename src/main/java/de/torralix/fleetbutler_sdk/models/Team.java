package de.torralix.fleetbutler_sdk.models;

import java.util.List;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class Team extends BaseModel {
    public Integer id;
    public String name;
    /** Changes whenever the team's settings change on the backend. */
    public String etag;
    /** How long a new booking lasts unless the user changes it, in seconds. */
    public Integer suggestedBookingDuration;
    /** What the team offers, e.g. "station_based_map", "private_bookings". */
    public List<String> features;
    public Boolean defaultModePrivate;
    /** Where the team invites friends, when it does. */
    public String referralLink;
    /** A page the team wants its users to see once. */
    public String customUrl;
}
