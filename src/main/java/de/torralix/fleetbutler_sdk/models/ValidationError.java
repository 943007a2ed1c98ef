package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/**
 * The backend's answer to a booking confirmation it refuses.
 */
public class ValidationError extends BaseModel {
}
