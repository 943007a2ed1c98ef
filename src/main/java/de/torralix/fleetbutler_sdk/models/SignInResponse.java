/*
 * Holds what a sign-in returns: the token, the signed-in user and the teams that user may choose
 * from.
 */
package de.torralix.fleetbutler_sdk.models;

import java.util.List;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class SignInResponse extends BaseModel {
    public String jwt;
    public User currentUser;
    public List<Team> availableTeams;
}
