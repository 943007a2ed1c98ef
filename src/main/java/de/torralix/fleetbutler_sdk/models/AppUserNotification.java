package de.torralix.fleetbutler_sdk.models;

import java.util.Calendar;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/**
 * A message the team or the service sent to the user.
 */
public class AppUserNotification extends BaseModel {
    public Integer id;
    public String title;
    public String body;
    public Boolean read;
    public Calendar createdAt;
}
