// Stand-in for the Places SDK, which is not served here and whose service is Google's.
package com.google.android.libraries.places.api.net;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.torralix.fleetbutler_sdk.Api;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds places by the text the user typed. Google's service is out of reach: the search goes to
 * the places endpoint of the backend the SDK is pointed at.
 */
public final class PlacesClient {
    public interface OnPlacesFoundListener {
        /** The places found, none when the search failed; on the main looper. */
        void onPlacesFound(List<Place> places);
    }

    private final OkHttpClient mClient = new OkHttpClient();

    public void findPlaces(String text, OnPlacesFoundListener listener) {
        HttpUrl url = HttpUrl.get(Api.getInstance().getBaseUrl()).newBuilder()
                .addPathSegment("places").addQueryParameter("query", text).build();
        Handler mainThread = new Handler(Looper.getMainLooper());
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> listener.onPlacesFound(new ArrayList<>()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<Place> places = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject place = data.getJSONObject(i);
                        places.add(new Place(place.getString("name"), new LatLng(place.getDouble("lat"), place.getDouble("lng"))));
                    }
                } catch (Exception e) {
                    places.clear();
                }
                mainThread.post(() -> listener.onPlacesFound(places));
            }
        });
    }
}
