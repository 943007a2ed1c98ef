package de.torralix.fleetbutler_sdk;

import org.json.JSONObject;

/**
 * Receives the outcome of one SDK request: success or failure, then always finished.
 */
public abstract class Callback<T> {

    public enum Error {
        UNKNOWN,
        NO_CONNECTION,
        CONNECTION_CANCELED_BY_REMOTE,
        CANCELED,
        SECURITY_ISSUE,
        CLIENT_ERROR,
        NOT_AUTHENTICATED,
        NOT_ALLOWED,
        NOT_FOUND,
        DELETED,
        SERVER_ERROR,
        SERVER_MUTEX_LOCK,
        SERVER_EXTERNAL_TIMEOUT,
        RESOURCE_DESERIALIZATION,
        RESPONSE_IO
    }

    public void success(T t) {
    }

    /**
     * @param json the error body the backend sent, or an empty object
     */
    public void failure(Error error, JSONObject json) {
    }

    public void finished() {
    }

    /**
     * True (the default) to be called on the main looper, false on the thread the response came on.
     */
    public boolean getAsync() {
        return true;
    }
}
