package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class User extends BaseModel {
    public Integer id;
    public String email;
    public String firstName;
    public String lastName;
}
