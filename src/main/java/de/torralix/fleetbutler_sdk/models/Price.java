package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class Price extends BaseModel implements java.io.Serializable {
    /** The amount as the backend prints it, e.g. "5,00 €". */
    public String formatted;
}
