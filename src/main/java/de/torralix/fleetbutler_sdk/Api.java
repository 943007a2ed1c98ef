/*
 * Keeps the SDK's single Api instance, which sends every backend request through OkHttp and holds
 * the sign-in state. init picks the base URL and restores the token, user, teams and selected team
 * from the FLEETBUTLER_SDK preferences; onLogin and setSelectedTeam write them back, and signOut
 * clears them. Each request is built by url(), which appends path segments to getBaseUrl(), and
 * request(), which adds the user agent, bearer token and X-Team-Id headers from the current state.
 * So init or setCustomBaseUrl must come before the first request. Responses go to a
 * CallbackWrapper together with the class or JavaType to parse them into.
 */
package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.torralix.fleetbutler.models.GraphitiVehicle;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Entry point of the SDK. It knows which backend to call, how the app identifies itself there, and
 * the signed-in user with the teams, kept on the device across restarts.
 */
public final class Api {
    /**
     * Preference file and keys for the stored sign-in state; user, teams and selected team are
     * JSON from write(), and the token is stored as it is.
     */
    private static final String PREFERENCES_NAME = "FLEETBUTLER_SDK";
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_USER = "KEY_USER";
    private static final String KEY_TEAMS = "KEY_TEAMS";
    private static final String KEY_SELECTED_TEAM = "KEY_SELECTED_TEAM";
    /**
     * Media type of the JSON request bodies, such as the sign-in credentials.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Created lazily by getInstance; the whole app shares this one instance and so shares its
     * state.
     */
    private static Api sInstance;

    /**
     * One client for every call, so all requests share its connection pool and threads.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private String mBaseUrl;
    /**
     * Overrides mBaseUrl while it is not null; see getBaseUrl.
     */
    private String mCustomBaseUrl;
    private String mUserAgent;
    private String mDeviceFingerprint;
    private String mToken;
    private User mUser;
    /**
     * Starts empty, and init and signOut replace it with an empty list rather than null.
     */
    private List<Team> mTeams = new ArrayList<>();
    private Team mSelectedTeam;

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * The sign-in state a sign-in response gives: the token, and optionally its refresh token and
     * expiry.
     */
    public static class Authorization {
        public final String token;
        public final String refreshToken;
        public final Calendar expiresAt;

        public Authorization(String token, @Nullable String refreshToken, @Nullable Calendar expiresAt) {
            this.token = token;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * The backend is https://domain from the SDK's BuildConfig, production or staging. A scheme or
     * domain given here replaces the BuildConfig one; a custom base URL set before or after wins.
     * Restores the sign-in state stored on the device.
     */
    public void init(Context context, boolean useProductionBackend, @Nullable String scheme, @Nullable String domain) {
        // Scheme and domain fall back independently, so a given domain can be paired with the
        // BuildConfig scheme.
        if (scheme == null) {
            scheme = useProductionBackend ? BuildConfig.BACKEND_SCHEME_PRODUCTION : BuildConfig.BACKEND_SCHEME_STAGING;
        }
        if (domain == null) {
            domain = useProductionBackend ? BuildConfig.BACKEND_DOMAIN_PRODUCTION : BuildConfig.BACKEND_DOMAIN_STAGING;
        }
        mBaseUrl = scheme + "://" + domain;

        // A missing or unparsable stored value becomes null here rather than making init fail.
        SharedPreferences preferences = preferences(context);
        mToken = preferences.getString(KEY_TOKEN, null);
        mUser = read(preferences.getString(KEY_USER, null), new TypeReference<User>() {});
        List<Team> teams = read(preferences.getString(KEY_TEAMS, null), new TypeReference<List<Team>>() {});
        // Keeps mTeams a list even when nothing was stored.
        mTeams = teams != null ? teams : new ArrayList<>();
        mSelectedTeam = read(preferences.getString(KEY_SELECTED_TEAM, null), new TypeReference<Team>() {});
    }

    /**
     * Points every request at another backend, such as a local one; null returns to the default.
     */
    public void setCustomBaseUrl(@Nullable String baseUrl) {
        mCustomBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        // The custom URL wins whenever it is set, whether it was set before or after init.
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

    @Nullable
    public String getToken() {
        return mToken;
    }

    @Nullable
    public User getUser() {
        return mUser;
    }

    public List<Team> getTeams() {
        return mTeams;
    }

    @Nullable
    public Team getSelectedTeam() {
        return mSelectedTeam;
    }

    public void setSelectedTeam(Context context, Team team) {
        mSelectedTeam = team;
        // apply() changes the stored file asynchronously, while mSelectedTeam is already the new
        // team for the next request.
        preferences(context).edit().putString(KEY_SELECTED_TEAM, write(team)).apply();
    }

    /**
     * Stores what a sign-in gave. The team selected before stays selected while the user still
     * belongs to it; otherwise the first available team is selected.
     */
    void onLogin(Context context, Authorization authorization, User user, List<Team> teams) {
        mToken = authorization.token;
        mUser = user;
        mTeams = teams;
        Team selected = null;
        for (Team team : teams) {
            // The loop does not stop at the first match, so with duplicate ids the last one is
            // kept. The fresh Team object replaces the old selection, so it carries the new
            // settings.
            if (mSelectedTeam != null && team.id != null && team.id.equals(mSelectedTeam.id)) {
                selected = team;
            }
        }
        // E.g. teams with ids 7 and 9 and a previous selection of 4 select team 7; an empty list
        // leaves nothing selected.
        if (selected == null && !teams.isEmpty()) {
            selected = teams.get(0);
        }
        mSelectedTeam = selected;
        // With a null context the state is kept only in memory. A null selection is written as the
        // JSON text null, which read() turns back into null.
        if (context != null) {
            preferences(context).edit()
                    .putString(KEY_TOKEN, mToken)
                    .putString(KEY_USER, write(user))
                    .putString(KEY_TEAMS, write(teams))
                    .putString(KEY_SELECTED_TEAM, write(selected))
                    .apply();
        }
    }

    public void signIn(Context context, String email, String password, Callback<SignInResponse> callback) {
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        // The credentials go as a JSON body with email and password keys; since the request goes
        // through request(), any current token and team headers are sent as well.
        Request request = request(url("users", "sign_in").build())
                .post(RequestBody.create(write(credentials), JSON))
                .build();
        // enqueue returns at once, and OkHttp runs the call on its own threads.
        mClient.newCall(request).enqueue(new CallbackWrapper<>(context, callback, SignInResponse.class));
    }

    /**
     * Ends the session on the backend; the token, user and teams are forgotten whatever it
     * answers.
     */
    public void signOut(Context context, Callback<EmptyHash> callback) {
        // The request is built before the state is cleared, so it still carries the token of the
        // session being ended.
        Request request = request(url("users", "sign_out").build()).delete().build();
        mToken = null;
        mUser = null;
        mTeams = new ArrayList<>();
        mSelectedTeam = null;
        // Empties the whole SDK preference file, not only the sign-in keys.
        preferences(context).edit().clear().apply();
        mClient.newCall(request).enqueue(new CallbackWrapper<>(context, callback, EmptyHash.class));
    }

    public void getTeam(Context context, String teamId, Callback<Team> callback) {
        get(url("teams", teamId).build(), new CallbackWrapper<>(context, callback, Team.class));
    }

    public void getCar(Context context, int carId, ParamsForGetCarBuilder params, Callback<GraphitiVehicle> callback) {
        HttpUrl.Builder url = url("cars", String.valueOf(carId));
        // Values are sent through String.valueOf, so booleans become "true" or "false" and dates
        // keep the text formatDate made.
        for (Map.Entry<String, Object> param : params.export().entrySet()) {
            url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        get(url.build(), new CallbackWrapper<>(context, callback, GraphitiVehicle.class));
    }

    /**
     * Reads a list of one Graphiti resource, e.g. path ["discovery", "pois"], with the query
     * parameters of ParamsForGraphitiCallBuilder.export().
     */
    public static class GraphitiApi<T> {
        public void getGraphitiCallResults(Context context, JavaType classType, List<String> pathSegments,
                                           Map<String, String> params, Callback<T> callback) {
            // Uses the shared instance, so the base URL and headers come from its current state.
            Api api = getInstance();
            HttpUrl.Builder url = api.url(pathSegments.toArray(new String[0]));
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            // The JavaType, unlike a plain class, names the entry type of a generic response such
            // as GraphitiGenericArrayResponse<T>.
            api.get(url.build(), new CallbackWrapper<>(context, callback, classType));
        }
    }

    /**
     * Query of a single car: the booking scope and range it is wanted for, and whether an
     * unavailable car and its next free slot are returned too.
     */
    public static class ParamsForGetCarBuilder {
        /**
         * A HashMap, so the order of the query parameters is not fixed.
         */
        private final HashMap<String, Object> mParams = new HashMap<>();

        public void setIsPrivate(boolean isPrivate) {
            mParams.put("is_private", isPrivate);
        }

        public void setIncludeUnavailableCars(boolean include) {
            mParams.put("include_unavailable_cars", include);
        }

        public void setIncludeNextAvailableSlot(boolean include) {
            mParams.put("include_next_available_slot", include);
        }

        public void setFrom(Calendar from) {
            // Stored as text at once, so later changes to the Calendar do not change the query.
            mParams.put("from", formatDate(from));
        }

        public void setUntil(Calendar until) {
            mParams.put("until", formatDate(until));
        }

        public HashMap<String, Object> export() {
            return new HashMap<>(mParams);
        }
    }

    /**
     * A date as the backend reads it, e.g. "2026-12-16T06:20:00.000+00:00".
     */
    public static String formatDate(Calendar calendar) {
        // Uses the shared mapper, which writes dates as ISO 8601 text rather than timestamps, so
        // the format matches what the models read.
        return BaseModel.getObjectMapper().convertValue(calendar, String.class);
    }

    private HttpUrl.Builder url(String... pathSegments) {
        // HttpUrl.get throws for a base URL it cannot parse. addPathSegment encodes each segment,
        // so a slash inside one becomes %2F rather than starting a new level.
        HttpUrl.Builder builder = HttpUrl.get(getBaseUrl()).newBuilder();
        for (String segment : pathSegments) {
            builder.addPathSegment(segment);
        }
        return builder;
    }

    private Request.Builder request(HttpUrl url) {
        // Headers are read from the state when the request is built, so a request built after
        // setSelectedTeam goes out with the new team.
        Request.Builder builder = new Request.Builder().url(url).header("Accept", "application/json");
        if (mUserAgent != null) {
            builder.header("User-Agent", mUserAgent);
        }
        if (mToken != null) {
            builder.header("Authorization", "Bearer " + mToken);
        }
        // The team header is sent only when a selected team has an id.
        if (mSelectedTeam != null && mSelectedTeam.id != null) {
            builder.header("X-Team-Id", String.valueOf(mSelectedTeam.id));
        }
        return builder;
    }

    private void get(HttpUrl url, okhttp3.Callback callback) {
        mClient.newCall(request(url).get().build()).enqueue(callback);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String write(Object value) {
        try {
            return BaseModel.getObjectMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Turns the checked exception into an unchecked one, which reaches the caller.
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    private static <V> V read(@Nullable String json, TypeReference<V> type) {
        try {
            // A parse failure gives null, the same as a missing value.
            return json == null ? null : BaseModel.getObjectMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
