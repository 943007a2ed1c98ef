package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class Team extends BaseModel {
    public Integer id;
    public String name;
    /** Changes whenever the team's settings change on the backend. */
    public String etag;
    /** How long a new booking lasts unless the user changes it, in seconds. */
    public Integer suggestedBookingDuration;
}
