// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A marker on the map: where it stands and what the app tagged it with. The map
 * that made it is told when it is removed and hands it the view of its info window.
 */
public final class Marker {
    private LatLng mPosition;
    private String mTitle;
    private float mZIndex;
    private Object mTag;
    private View mInfoWindow;
    private final Consumer<Marker> mOnRemove;
    private final Function<Marker, View> mInfoWindowFactory;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Function<Marker, View> infoWindowFactory) {
        mPosition = options.position;
        mTitle = options.title;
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

    /** The stand-in draws no markers, so their look is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float anchorU, float anchorV) {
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
