// Stand-in for the Google Maps SDK's MapsInitializer: the real one needs Google Play services.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    public interface OnMapsSdkInitializedCallback {
        void onMapsSdkInitialized(Renderer renderer);
    }

    /** Reports the renderer asked for, as the real client does once it is ready. */
    public static int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            callback.onMapsSdkInitialized(preferred != null ? preferred : Renderer.LEGACY);
        }
        return 0;
    }
}
