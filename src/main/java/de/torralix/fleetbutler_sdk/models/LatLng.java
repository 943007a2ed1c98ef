/*
 * Holds a latitude and longitude, and writes them into a JSON object with the keys lat and lng.
 */
package de.torralix.fleetbutler_sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class LatLng extends BaseModel {
    public Float lat;
    public Float lng;

    /**
     * A null coordinate leaves its key out, since JSONObject.put removes the key when the value is
     * null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat);
            json.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
