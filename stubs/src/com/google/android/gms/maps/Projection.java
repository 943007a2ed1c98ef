// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator: at zoom z the world is 256 * 2^z dp wide; the camera target is the map's centre.
 */
public final class Projection {
    static final double TILE_DP = 256;

    static final class Size {
        final double widthDp;
        final double heightDp;
        final float density;

        Size(int widthPx, int heightPx, float density) {
            this.density = density;
            this.widthDp = widthPx / density;
            this.heightDp = heightPx / density;
        }
    }

    private final CameraPosition mCamera;
    final Size size;

    Projection(CameraPosition camera, Size size) {
        mCamera = camera;
        this.size = size;
    }

    /** Longitude as a share of the world's width, 0 to 1. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share of the world's height, 0 (north) to 1 (south). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE_DP * Math.pow(2, mCamera.zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(mCamera.target.longitude) + (point.x / size.density - size.widthDp / 2) / scale();
        double y = worldY(mCamera.target.latitude) + (point.y / size.density - size.heightDp / 2) / scale();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = (worldX(latLng.longitude) - worldX(mCamera.target.longitude)) * scale() + size.widthDp / 2;
        double y = (worldY(latLng.latitude) - worldY(mCamera.target.latitude)) * scale() + size.heightDp / 2;
        return new Point((int) Math.round(x * size.density), (int) Math.round(y * size.density));
    }

    public VisibleRegion getVisibleRegion() {
        int width = (int) Math.round(size.widthDp * size.density);
        int height = (int) Math.round(size.heightDp * size.density);
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
