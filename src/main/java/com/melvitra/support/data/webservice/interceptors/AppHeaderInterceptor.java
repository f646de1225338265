package com.melvitra.support.data.webservice.interceptors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor with mandatory melvitra-specific header fields.
 * <p>
 * Fields X-#$%&^*; aren't allowed as of RFC 6648
 * <p>
 * By default, this class will add the following header fields:
 *
 * <ul>
 * <li>"Accept-Language", the device content language as a ISO 639-1 two-letter code;
 * <li>"melvitra-Unique-Device-Id": unique identifier for each device (Android ID);
 * <li>"melvitra-Client-Id": client identifier, used by the server to identify and verify valid device tokens;
 * <li>"melvitra-Platform-Id": The platform identifier (3);
 * <li>"melvitra-App-Version": the app version name, if available;
 * <li>"melvitra-App-Build": the app version code, if available;
 * </ul>
 */
@SuppressWarnings("unused")
public final class AppHeaderInterceptor implements Interceptor {

  private static final String TAG = "AppHeaderInterceptor";
  //TODO: make it into the new melvitra "my app" of apps type, using an api and rest call
  private static final String PLATFORM_ID = "3";
  /**
   * These values are read once at construction and reused for every request.
   */
  private final String deviceId;
  private final String clientId;
  private final String appVersion;
  private final String appBuild;

  public AppHeaderInterceptor(Context context, String clientId) {
    this.deviceId = findDeviceId(context);
    this.clientId = clientId;
    this.appVersion = getVersionName(context);
    this.appBuild = getVersionCode(context);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    // Fields are appended with add, not set, so a request that already carries one of these names
    // ends up with both values.
    Headers requestHeaders = addDefaultHeaders(originalRequest.headers());
    Request request = originalRequest.newBuilder().headers(requestHeaders).build();
    return chain.proceed(request);
  }

  /**
   * Add default header fields.
   *
   * @param originalHeaders original headers to add the default fields to
   * @return new headers including default fields
   */
  private Headers addDefaultHeaders(Headers originalHeaders) {
    Headers.Builder headerBuilder = originalHeaders.newBuilder();

    // Default fields
    headerBuilder.add("Accept-Language", getContentLanguage());
    headerBuilder.add("melvitra-Unique-Device-Id", getDeviceId());
    // Headers.Builder.add rejects null values, so the client ID and the device ID must be
    // non-null. The version fields are null-checked below instead.
    headerBuilder.add("melvitra-Client-Id", getClientId());
    headerBuilder.add("melvitra-Platform-Id", getPlatformId());
    // Version fields are optional. They are null when the package lookup failed, and then the
    // header is left out.
    if (appVersion != null) headerBuilder.add("melvitra-App-Version", appVersion);
    if (appBuild != null) headerBuilder.add("melvitra-App-Build", appBuild);

    return headerBuilder.build();
  }

  /**
   * Get client identifier. Each client has a unique identifier, a client identifier.
   *
   * @return client identifier, used by the server to identify and verify valid device tokens
   */
  private String getClientId() {
    return clientId;
  }

  /**
   * Get Unique device identifier for this device.
   *
   * @return the unique device id
   */
  private String getDeviceId() {
    return this.deviceId;
  }

  /**
   * Look up the unique device identifier (Android ID) for this device.
   *
   * @return the unique device id
   */
  @SuppressWarnings("SameParameterValue")
  private String findDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Current device content language.
   * <p>
   * ISO 639-1 two-letter code for the content language.
   *
   * @return current device language as a two chars iso639-1 code, e.q. "en"
   */
  private String getContentLanguage() {
    return Locale.getDefault().getLanguage();
  }

  /**
   * Get the build version of the app.
   *
   * @return the build version (android:versionCode) or null if not found
   */
  private String getVersionCode(Context context) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
      // The version code is sent as a decimal string, for example 42 becomes "42".
      return String.valueOf(info.versionCode);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Get the version name of the app.
   *
   * @return the version name (android:versionName), or null if not found
   */
  private String getVersionName(Context context) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
      return info.versionName;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   *Sdk Identifier: 3
   *
   * @return the SDK Identifier
   */
  private String getPlatformId() {
    return PLATFORM_ID;
  }
}
