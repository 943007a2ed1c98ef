// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator: at zoom z the world is 256 * 2^z dp wide; the camera target is the centre of the
 * map less its padding, and the visible region is the map less its padding.
 */
public final class Projection {
    static final double TILE_DP = 256;

    static final class Size {
        final double widthDp;
        final double heightDp;
        final float density;
        final double leftDp;
        final double topDp;
        final double rightDp;
        final double bottomDp;

        Size(int widthPx, int heightPx, float density, int leftPx, int topPx, int rightPx, int bottomPx) {
            this.density = density;
            this.widthDp = widthPx / density;
            this.heightDp = heightPx / density;
            this.leftDp = leftPx / density;
            this.topDp = topPx / density;
            this.rightDp = rightPx / density;
            this.bottomDp = bottomPx / density;
        }

        /** Width of the map inside its padding. */
        double innerWidthDp() {
            return Math.max(0, widthDp - leftDp - rightDp);
        }

        /** Height of the map inside its padding. */
        double innerHeightDp() {
            return Math.max(0, heightDp - topDp - bottomDp);
        }

        double centerXDp() {
            return leftDp + innerWidthDp() / 2;
        }

        double centerYDp() {
            return topDp + innerHeightDp() / 2;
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
        return fromScreenLocation(point.x, point.y);
    }

    /** The map coordinates under a screen point given in fractional pixels. */
    LatLng fromScreenLocation(double xPx, double yPx) {
        double x = worldX(mCamera.target.longitude) + (xPx / size.density - size.centerXDp()) / scale();
        double y = worldY(mCamera.target.latitude) + (yPx / size.density - size.centerYDp()) / scale();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = (worldX(latLng.longitude) - worldX(mCamera.target.longitude)) * scale() + size.centerXDp();
        double y = (worldY(latLng.latitude) - worldY(mCamera.target.latitude)) * scale() + size.centerYDp();
        return new Point((int) Math.round(x * size.density), (int) Math.round(y * size.density));
    }

    public VisibleRegion getVisibleRegion() {
        double left = size.leftDp * size.density;
        double top = size.topDp * size.density;
        double right = (size.leftDp + size.innerWidthDp()) * size.density;
        double bottom = (size.topDp + size.innerHeightDp()) * size.density;
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(left, bottom), fromScreenLocation(right, top)));
    }
}
