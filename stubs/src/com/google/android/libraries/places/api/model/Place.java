// Stand-in for the Places SDK, which is not served here and whose service is Google's.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/** A named place and where it is. */
public final class Place implements Parcelable {
    private final String mName;
    private final LatLng mLatLng;

    /**
     * The Places SDK builds places through Place.builder(); this stub has a plain constructor and
     * keeps only a name and a position.
     */
    public Place(String name, LatLng latLng) {
        mName = name;
        mLatLng = latLng;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        parcel.writeParcelable(mLatLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel parcel) {
            return new Place(parcel.readString(), parcel.readParcelable(LatLng.class.getClassLoader()));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
