// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, size) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, size) -> new CameraPosition(latLng, zoom));
    }

    /** The largest zoom at which the bounds fit the map less its padding and padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, size) ->
                fit(bounds, size.innerWidthDp() - 2 * padding / size.density, size.innerHeightDp() - 2 * padding / size.density));
    }

    /**
     * As newLatLngBounds(bounds, padding), for a map of width by height pixels whatever its
     * current size; the map's own padding still applies.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, size) -> fit(bounds,
                (width - 2 * padding) / size.density - size.leftDp - size.rightDp,
                (height - 2 * padding) / size.density - size.topDp - size.bottomDp));
    }

    private static CameraPosition fit(LatLngBounds bounds, double widthDp, double heightDp) {
        double x = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
        if (x < 0) {
            x += 1;
        }
        double y = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double width = Math.max(1, widthDp);
        double height = Math.max(1, heightDp);
        double zoom = Math.min(log2(width / (Projection.TILE_DP * Math.max(x, 1e-9))), log2(height / (Projection.TILE_DP * Math.max(y, 1e-9))));
        return new CameraPosition(bounds.getCenter(), (float) zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
