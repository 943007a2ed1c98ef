package de.torralix.fleetbutler_sdk;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Entry point of the SDK. It knows which backend to call and how the app identifies itself there.
 */
public final class Api {
    private static Api sInstance;

    private Context mContext;
    private String mBaseUrl;
    private String mCustomBaseUrl;
    private String mUserAgent;
    private String mDeviceFingerprint;

    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * The backend is https://domain from the SDK's BuildConfig, production or staging. A scheme or
     * domain given here replaces the BuildConfig one; a custom base URL set before or after wins.
     */
    public void init(Context context, boolean useProductionBackend, @Nullable String scheme, @Nullable String domain) {
        mContext = context.getApplicationContext();
        if (scheme == null) {
            scheme = useProductionBackend ? BuildConfig.BACKEND_SCHEME_PRODUCTION : BuildConfig.BACKEND_SCHEME_STAGING;
        }
        if (domain == null) {
            domain = useProductionBackend ? BuildConfig.BACKEND_DOMAIN_PRODUCTION : BuildConfig.BACKEND_DOMAIN_STAGING;
        }
        mBaseUrl = scheme + "://" + domain;
    }

    /**
     * Points every request at another backend, such as a local one; null returns to the default.
     */
    public void setCustomBaseUrl(@Nullable String baseUrl) {
        mCustomBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mCustomBaseUrl != null ? mCustomBaseUrl : mBaseUrl;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getDeviceFingerprint() {
        return mDeviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        mDeviceFingerprint = deviceFingerprint;
    }
}
