/*
 * Adapts an OkHttp callback to the SDK's Callback<T>. Transport failures and HTTP status codes are
 * turned into Callback.Error values, and a success body is read with the shared ObjectMapper using
 * whichever target type the constructor received. A SignInResponse result is handed to
 * Api.onLogin. A changed X-Team-Etag header starts a refresh of the selected team. Every outcome
 * then reaches the callback on the main looper or on the current thread, depending on its
 * getAsync, and is dropped once the weakly held Context is gone.
 */
package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

final class CallbackWrapper<T> implements okhttp3.Callback {
    private static final String LOGGING_TAG = "FLEETBUTLER_API";

    /**
     * Held weakly so a pending request does not keep the Context alive; once it is collected,
     * runOnMainThread drops every callback, including finished.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);
    private Callback<T> mCb;
    /**
     * Each constructor sets just one of these three, and onResponse checks mKlass first, then
     * mClassType, then mTypeReference; with none set the result stays null.
     */
    private Class<T> mKlass;
    private JavaType mClassType;
    private TypeReference mTypeReference;


    public CallbackWrapper(Context context, Callback<T> cb, Class<T> klass) {
        init(context, cb);
        mKlass = klass;
    }

    public CallbackWrapper(Context context, Callback<T> cb, JavaType classType) {
        init(context, cb);
        mClassType = classType;
    }

    public CallbackWrapper(Context context, Callback<T> cb, TypeReference typeReference) {
        init(context, cb);
        mTypeReference = typeReference;
    }

    private void init(Context context, Callback<T> cb) {
        mContext = new WeakReference<>(context);
        mCb = cb;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // Checks run in order and later matches overwrite earlier ones: an exact "Canceled" beats
        // EPIPE, and the pinning check comes last so it wins. For example, "Unable to resolve host
        // x" logs a warning but stays NO_CONNECTION, while a pinning failure becomes
        // SECURITY_ISSUE without being logged.
        boolean showLogging = false;
        String msg = e.getMessage();
        Callback.Error errorType = Callback.Error.NO_CONNECTION;
        if (msg != null) {
            if (msg.contains("EPIPE")) {
                errorType = Callback.Error.CONNECTION_CANCELED_BY_REMOTE;
            }
            if (msg.equals("Canceled")) {
                errorType = Callback.Error.CANCELED;
                showLogging = true;
            }
            if (msg.contains("Unable to resolve host")) {
                showLogging = true;
            }
            if (msg.contains("No connection")) {
                showLogging = true;
            }
            if (msg.contains("ECONNREFUSED")) {
                showLogging = true;
            }
            if (msg.contains("Socket closed")) {
                showLogging = true;
            }
            if (msg.contains("Certificate pinning failure!")) {
                errorType = Callback.Error.SECURITY_ISSUE;
            }
        }
        if (showLogging) Log.w(LOGGING_TAG, msg);
        dispatchError(errorType);
    }

    @Override
    public void onResponse(Call call, final Response response) {
        boolean isError = false;
        Callback.Error errorType = Callback.Error.UNKNOWN;

        // Only 200 and 201 count as success; any other code, including other 2xx ones such as 204,
        // falls to default and is an UNKNOWN error. Both 400 and 422 map to CLIENT_ERROR.
        switch (response.code()) {
            case 200:
            case 201:
                break;
            case 400:
                errorType = Callback.Error.CLIENT_ERROR;
                isError = true;
                break;
            case 401:
                errorType = Callback.Error.NOT_AUTHENTICATED;
                isError = true;
                break;
            case 403:
                errorType = Callback.Error.NOT_ALLOWED;
                isError = true;
                break;
            case 404:
                errorType = Callback.Error.NOT_FOUND;
                isError = true;
                break;
            case 410:
                errorType = Callback.Error.DELETED;
                isError = true;
                break;
            case 422:
                errorType = Callback.Error.CLIENT_ERROR;
                isError = true;
                break;
            case 500:
                errorType = Callback.Error.SERVER_ERROR;
                isError = true;
                break;
            case 503:
                errorType = Callback.Error.SERVER_MUTEX_LOCK;
                isError = true;
                break;
            case 504:
                errorType = Callback.Error.SERVER_EXTERNAL_TIMEOUT;
                isError = true;
                break;
            default:
                isError = true;
                break;
        }

        ResponseBody body = response.body();
        // Without a body a message is built from the error type and code, e.g. a 404 gives
        // "NOT_FOUND ERROR -- Code: 404".
        if (body == null) {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("error_message", String.format(Locale.getDefault(), "%s ERROR -- Code: %d", errorType, response.code()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchError(errorType, errorJson);
            return;
        }

        if (isError) {
            JSONObject jsonObj = null;
            try {
                // body.string() reads the whole body; if reading or parsing fails, jsonObj stays
                // null and dispatchError passes an empty object instead.
                jsonObj = new JSONObject(body.string());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                // An empty error body makes the parser report "End of input", which is expected
                // and not printed.
                if (e.getMessage() == null || !e.getMessage().contains("End of input")) {
                    e.printStackTrace();
                }
            }
            dispatchError(errorType, jsonObj);
            return;
        }


        T result = null;
        Api.Authorization authorization = null;
        User currentUser = null;
        try {
            Reader reader = body.charStream();
            if (mKlass != null) {
                // Void.class skips parsing, so result stays null and dispatchSuccess calls only
                // finished.
                if (mKlass != Void.class) {
                    result = BaseModel.getObjectMapper()
                            .readValue(reader, mKlass);
                }
            } else if (mClassType != null) {
                result = BaseModel.getObjectMapper()
                        .readValue(reader, mClassType);
            } else if (mTypeReference != null) {
                result = (T) BaseModel.getObjectMapper()
                        .readValue(reader, mTypeReference);
            }
        } catch (JsonMappingException e) {
            dispatchError(Callback.Error.RESOURCE_DESERIALIZATION);
            return;
        } catch (IOException e) {
            dispatchError(Callback.Error.RESPONSE_IO);
            return;
        } finally {
            // Closing here covers every path, including the early returns from both catch blocks.
            body.close();
        }

        if (result != null) {
            List<Team> availableTeams = new ArrayList<>();

            /*
             * Check if authorization can be extracted from a sign-in response
             */
            if (result.getClass() == SignInResponse.class) {
                SignInResponse signInResponse = (SignInResponse) result;

                if (signInResponse.availableTeams != null) {
                    availableTeams.addAll(signInResponse.availableTeams);
                }

                // Only the JWT is taken from the response; the other two authorization fields stay
                // null.
                authorization = new Api.Authorization(signInResponse.jwt, null, null);
                currentUser = signInResponse.currentUser;
            }

            /*
             * Handle token and logged in user
             */
            if (authorization != null) {
                // Login state is stored before dispatchSuccess, so the caller's success already
                // sees the new user and teams.
                Api.getInstance().onLogin(mContext.get(), authorization, currentUser, availableTeams);
            }
        }

        /*
         * Team may need to be updated, check etag
         */
        String etag = response.header("X-Team-Etag");
        // The etag check runs on every successful response, even when result is null.
        if (etag != null && !etag.isEmpty()) {
            Team selectedTeam = Api.getInstance().getSelectedTeam();
            if (selectedTeam != null && !etag.equals(selectedTeam.etag)) {
                Log.d(LOGGING_TAG, "Update team (Etag does not match)");
                // The refresh is asynchronous: this request's callback is dispatched right away
                // without waiting for it, and a failed refresh leaves the old team selected.
                Api.getInstance().getTeam(mContext.get(), String.valueOf(selectedTeam.id), new Callback<Team>() {
                    @Override
                    public void success(Team team) {
                        Api.getInstance().setSelectedTeam(mContext.get(), team);
                        Log.d(LOGGING_TAG, "Team updated");
                    }
                });
            }
        }

        dispatchSuccess(result);
    }


    /**
     * success is called only for a non-null result, but finished always runs, so callers should
     * clean up in finished.
     */
    protected void dispatchSuccess(final T t) {
        if (mCb == null) {
            Log.w(LOGGING_TAG, "No callback given, skip callback");
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (t != null) {
                    mCb.success(t);
                }
                mCb.finished();
            }
        });
    }
    protected void dispatchError(final Callback.Error error) {
        dispatchError(error, null);
    }
    /**
     * failure never receives null; a missing body becomes an empty JSONObject.
     */
    protected void dispatchError(final Callback.Error error, final JSONObject json) {
        if (mCb == null) {
            Log.w(LOGGING_TAG, "No callback given, skip callback");
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCb.failure(error, json == null ? new JSONObject() : json);
                mCb.finished();
            }
        });
    }

    /**
     * With getAsync true the work is posted to the main looper; otherwise it runs on the thread
     * that delivered the OkHttp result.
     */
    private void runOnMainThread(Runnable runnable) {
        Context context = mContext.get();
        if (context == null) {
            Log.w(LOGGING_TAG, "Lost context, skip callback");
            return;
        }

        if (mCb != null && mCb.getAsync()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
