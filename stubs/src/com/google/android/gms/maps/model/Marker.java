// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

/** A marker on the map: where it stands, how it looks, and what the app tagged it with. */
public final class Marker {
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private float mZIndex;
    private Object mTag;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
        mZIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
