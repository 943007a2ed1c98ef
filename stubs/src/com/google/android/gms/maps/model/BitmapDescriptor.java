// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

/** A marker image: a bitmap, or the default pin in a hue; the stand-in draws neither. */
public final class BitmapDescriptor {
}
