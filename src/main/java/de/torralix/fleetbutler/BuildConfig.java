package de.torralix.fleetbutler;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.acmecar.classic.client101";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acmecarProduction";
  public static final int VERSION_CODE = 101010;
  public static final String VERSION_NAME = "203.6.2";
  public static final String FLAVOR_customer = "acmecar";
  public static final String FLAVOR_endpoint = "production";
  /**
   * Allowed number of tries for unlocking the device itself or the car with incorrect PIN before PIN invalidation
   */
  public static final int ALLOWED_INCORRECT_PIN_ATTEMPTS = 5;
  /**
   * Minutes to wait until PIN will be revalidated after having entered PIN incorrectly for certain times
   */
  public static final int PIN_INVALIDATION_MINUTES = 15;
  public static final String HOST_URL = "https://portal.fleet.example";
  public static final String REMOTE_DEBUG_HOST_URL = "https://api.bugfender.fleet.example";
  public static final boolean USE_PRODUCTION_BACKEND = true;
  public static final int AUTHENTICATION_INVALIDATION_MINUTES = 15;
}
