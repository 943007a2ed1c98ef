/*
 * Holds a map region as four corner coordinates and turns it into a JSON object with snake_case
 * keys for the backend.
 */
package de.torralix.fleetbutler.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map region by its north-east and south-west corners.
 */
public class BoundingBox {
    public Float neLat;
    public Float neLng;
    public Float swLat;
    public Float swLng;

    /**
     * A null corner leaves its key out, since JSONObject.put removes the key when the value is
     * null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("ne_lat", neLat);
            json.put("ne_lng", neLng);
            json.put("sw_lat", swLat);
            json.put("sw_lng", swLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
