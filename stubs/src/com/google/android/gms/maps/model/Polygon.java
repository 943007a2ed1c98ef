// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A filled outline on the map; the map that made it is told when it is removed. */
public final class Polygon {
    private final List<LatLng> mPoints;
    private final Consumer<Polygon> mOnRemove;

    public Polygon(PolygonOptions options, Consumer<Polygon> onRemove) {
        mPoints = new ArrayList<>(options.points);
        mOnRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void remove() {
        mOnRemove.accept(this);
    }
}
