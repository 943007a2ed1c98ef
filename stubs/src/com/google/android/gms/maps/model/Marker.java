// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A marker on the map: where it stands, how it looks, and what the app tagged it with. The map
 * that made it is told when it is removed and hands it the view of its info window.
 */
public final class Marker {
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private float mZIndex;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;
    private Object mTag;
    private View mInfoWindow;
    private final Consumer<Marker> mOnRemove;
    private final Function<Marker, View> mInfoWindowFactory;

    public Marker(MarkerOptions options) {
        this(options, marker -> { }, marker -> null);
    }

    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Function<Marker, View> infoWindowFactory) {
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
        mZIndex = options.zIndex;
        mOnRemove = onRemove;
        mInfoWindowFactory = infoWindowFactory;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /** The point of the icon, as shares of its width and height, that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /** Shows the view the map builds for this marker, if it builds one; any other shown window closes. */
    public void showInfoWindow() {
        mInfoWindow = mInfoWindowFactory.apply(this);
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindow != null;
    }

    public void remove() {
        mInfoWindow = null;
        mOnRemove.accept(this);
    }
}
