package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/** The empty JSON object a request answers with when it has nothing to return. */
public class EmptyHash extends BaseModel {
}
