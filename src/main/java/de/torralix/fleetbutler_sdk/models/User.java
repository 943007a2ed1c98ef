package de.torralix.fleetbutler_sdk.models;

import java.util.List;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class User extends BaseModel {
    public Integer id;
    public String email;
    public String firstName;
    public String lastName;
    /** The app features switched on for this user, e.g. "discovery_dashboard". */
    public List<String> featureFlags;
}
