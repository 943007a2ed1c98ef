// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // Longitude is kept as given, unlike the Maps SDK, which wraps it into [-180, 180); 190
        // stays 190 here instead of becoming -170.
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLng && ((LatLng) other).latitude == latitude && ((LatLng) other).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel parcel) {
            return new LatLng(parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
