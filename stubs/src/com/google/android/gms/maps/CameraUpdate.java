// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, worked out against the map's current camera and size. */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, Projection.Size size);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
