// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A filled outline on the map; the stand-in draws none, so removing it has nothing to undo. */
public final class Polygon {
    private final List<LatLng> mPoints;

    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void remove() {
    }
}
