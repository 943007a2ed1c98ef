package de.torralix.fleetbutler_sdk.special_models;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;

/**
 * Shares the one object mapper that reads and writes the backend's JSON: snake_case names, dates
 * as ISO 8601 text, and fields the app does not know are skipped.
 */
public abstract class BaseModel {
    private static ObjectMapper sObjectMapper;

    public static synchronized ObjectMapper getObjectMapper() {
        if (sObjectMapper == null) {
            sObjectMapper = new ObjectMapper()
                    .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                    .setDateFormat(new StdDateFormat().withColonInTimeZone(true));
        }
        return sObjectMapper;
    }
}
