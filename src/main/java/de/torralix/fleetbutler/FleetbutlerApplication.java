/*
 * Application entry point that sets up process-wide services once in onCreate: maps and places,
 * notification channels, the backend choice, the shared Api instance, error tracking and remote
 * logging. It registers itself as its own activity lifecycle listener. onActivityStarted and
 * onActivityStopped keep a count of started activities. When that count goes from 0 to 1 or from 1
 * to 0, a foreground or background entry is written to the remote log.
 */
package de.torralix.fleetbutler;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.libraries.places.api.Places;

import dagger.hilt.android.HiltAndroidApp;

import de.torralix.fleetbutler.helper.ApiHelper;
import de.torralix.fleetbutler.helper.ErrorTrackingHelper;
import de.torralix.fleetbutler.helper.MemoryLeakFixesHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler_sdk.Api;

@HiltAndroidApp(Application.class)
public class FleetbutlerApplication extends Hilt_FleetbutlerApplication
    implements Application.ActivityLifecycleCallbacks {

    static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }

    @Override
    public void onCreate() {
        super.onCreate();

        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);
        registerActivityLifecycleCallbacks(this);
        MemoryLeakFixesHelper.fixUserManager(this);
        NotificationsHelper.createNotificationChannels(this);
        ApiHelper.loadCustomBackend(this);

        // initialize SDK
        Api.getInstance().init(
            this,
            BuildConfig.USE_PRODUCTION_BACKEND,
            null,
            null
        );

        // The user agent is built from device and build values joined by "; ". With release 14 on
        // this build it reads "Android 14; v203.6.2; Build 101010; acmecar; " followed by
        // manufacturer and model. It is set after init, and appEnteredForeground reads it back for
        // logging.
        Api.getInstance().setUserAgent(
            "Android " + Build.VERSION.RELEASE + "; " +
            "v" + BuildConfig.VERSION_NAME + "; " +
            "Build " + BuildConfig.VERSION_CODE + "; " +
            BuildConfig.FLAVOR_customer + "; " +
            Build.MANUFACTURER + " " + Build.MODEL);
        // The device fingerprint is the per-device ANDROID_ID secure setting.
        Api.getInstance().setDeviceFingerprint(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));

        ErrorTrackingHelper.init(this);
        RemoteLogHelper.init(this);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting started activities rather than resumed ones keeps the count above zero when
        // moving between screens. Android starts the next activity before it stops the previous
        // one, so no background event fires in between.
        if (mActivityReferences == 0) {
            appEnteredForeground();
        }
        mActivityReferences++;
    }

    @Override public void onActivityResumed(Activity activity) {}

    @Override public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // The check comes before the decrement, so a count of 1 here means this stop takes the app
        // to zero visible activities.
        if (mActivityReferences == 1) {
            appEnteredBackground();
        }
        mActivityReferences--;
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityDestroyed(Activity activity) {}

    /**
     * The count starts at 0 on every process start and changes only in the lifecycle callbacks
     * above.
     */
    private int mActivityReferences = 0;

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isApplicationInForeground() {
        return mActivityReferences > 0;
    }

    private void appEnteredForeground() {
        log("📱 User Agent: " + Api.getInstance().getUserAgent());
    }

    private void appEnteredBackground() {
        log("appEnteredBackground()");
    }

    private void log(String text) {
        // Each entry is tagged with the class's simple name and this instance's hash code.
        RemoteLogHelper.log(Log.DEBUG, text, getClass().getSimpleName(), hashCode());
    }
}
