package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

/**
 * A page of one Graphiti resource: its entries, and the statistics asked for with stats[…].
 */
public class GraphitiGenericArrayResponse<T> {
    public List<T> data;
    public Stats stats;

    /** The type to parse a response of T entries into. */
    @JsonIgnore
    public JavaType classType;

    public GraphitiGenericArrayResponse() {
    }

    public GraphitiGenericArrayResponse(Class<T> entryClass) {
        classType = BaseModel.getObjectMapper().getTypeFactory()
                .constructParametricType(GraphitiGenericArrayResponse.class, entryClass);
    }

    public static class Stats {
        public Total total;
    }

    public static class Total {
        public Integer count;
    }
}
