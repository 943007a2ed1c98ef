package de.torralix.fleetbutler_sdk.models;

import java.io.Serializable;
import java.util.List;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/**
 * A position, and for a vehicle where it stands: the parking with its centre, navigational
 * position, radius or polygon.
 */
public class Location extends BaseModel implements Serializable {
    public Float lat;
    public Float lng;
    public EnumLocationKind kind;
    public Integer parkingId;
    public String name;
    public Float centerLat;
    public Float centerLng;
    public Float navigationalLat;
    public Float navigationalLng;
    public Float radius;
    public List<Location> polygon;
}
