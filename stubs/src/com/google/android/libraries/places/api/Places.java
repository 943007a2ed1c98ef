// Stand-in for the Places SDK, which is not served here and whose service is Google's.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String sApiKey;

    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Places must be initialized with an API key");
        }
        sApiKey = apiKey;
    }

    /**
     * The context is ignored, and the client returned asks the app's backend rather than Google's
     * Places service.
     */
    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient();
    }

    public static synchronized boolean isInitialized() {
        return sApiKey != null;
    }
}
