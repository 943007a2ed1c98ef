// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A circle on the map, its radius in metres; the map that made it is told when it is removed. */
public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;
    private final Consumer<Circle> mOnRemove;

    public Circle(CircleOptions options, Consumer<Circle> onRemove) {
        mCenter = options.center;
        mRadius = options.radius;
        mOnRemove = onRemove;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public void remove() {
        mOnRemove.accept(this);
    }
}
