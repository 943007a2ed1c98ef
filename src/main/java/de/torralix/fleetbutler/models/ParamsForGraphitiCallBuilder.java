package de.torralix.fleetbutler.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import de.torralix.fleetbutler_sdk.Api;

/**
 * Builds the query of a Graphiti list request, e.g. fields[cars]=id,label, filter[cars][from]=…,
 * sort=-distance, page[size]=10, stats[total]=count.
 */
public class ParamsForGraphitiCallBuilder {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    /** The attributes of [resource] to return. */
    public void setFields(String resource, List<String> fields) {
        mParams.put("fields[" + resource + "]", TextUtils.join(",", fields));
    }

    /** Attributes of [resource] that are only returned when asked for. */
    public void setExtraFields(String resource, List<String> fields) {
        mParams.put("extra_fields[" + resource + "]", TextUtils.join(",", fields));
    }

    /**
     * filter[name]=value, or filter[resource][name]=value for a nested resource. Dates are sent as
     * ISO 8601, lists comma-separated, JSON objects as JSON.
     */
    public void setFilter(String nameOrResource, @Nullable String nestedName, Object value) {
        String key = "filter[" + nameOrResource + "]" + (nestedName != null ? "[" + nestedName + "]" : "");
        String text;
        if (value instanceof Calendar) {
            text = Api.formatDate((Calendar) value);
        } else if (value instanceof List) {
            text = TextUtils.join(",", (List<?>) value);
        } else {
            text = String.valueOf(value);
        }
        mParams.put(key, text);
    }

    public void setSort(String attribute, boolean isDescending) {
        mParams.put("sort", (isDescending ? "-" : "") + attribute);
    }

    public void setPage(String key, Object value) {
        mParams.put("page[" + key + "]", String.valueOf(value));
    }

    /** Asks for a statistic, e.g. setStats("total", "count"). */
    public void setStats(String name, String calculation) {
        mParams.put("stats[" + name + "]", calculation);
    }

    public HashMap<String, String> export() {
        return new LinkedHashMap<>(mParams);
    }
}
