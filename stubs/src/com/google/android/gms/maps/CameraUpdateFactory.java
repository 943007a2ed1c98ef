// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, size) -> new CameraPosition(latLng, zoom));
    }

    /** The largest zoom at which the bounds, less padding pixels on each side, fit the map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, size) -> {
            double x = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
            double y = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
            double width = Math.max(1, size.widthDp - 2 * padding / size.density);
            double height = Math.max(1, size.heightDp - 2 * padding / size.density);
            double zoom = Math.min(log2(width / (Projection.TILE_DP * Math.max(x, 1e-9))), log2(height / (Projection.TILE_DP * Math.max(y, 1e-9))));
            return new CameraPosition(bounds.getCenter(), (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
