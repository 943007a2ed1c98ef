// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

/** A circle on the map, its radius in metres; the stand-in draws none, so removing it has nothing to undo. */
public final class Circle {
    private final double mRadius;

    public Circle(CircleOptions options) {
        mRadius = options.radius;
    }

    public double getRadius() {
        return mRadius;
    }

    public void remove() {
    }
}
