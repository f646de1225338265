package com.melvitra.support.data.webservice.interceptors;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor with user-specific header fields.
 * <p>
 * Fields X-#$%&^*; aren't allowed as of RFC 6648
 * <p>
 * This class will add the following header fields:
 *
 * <ul>
 * <li>"melvitra-Access-Id": access identifier;
 * <li>"melvitra-Access-Token": access token;
 * </ul>
 *
 * <p>Note that the callback implementation need to be secure, i.e. cannot be fetched from I/O as it is released in the
 * package.
 */
@SuppressWarnings("unused")
public final class UserHeaderInterceptor implements Interceptor {

  private static final String TAG = "UserHeaderInterceptor";
  // Local user access identifier.
  private String accessId;
  // This user access token.
  private String accessToken;
  /**
   * Queried on every request. The two fields above hold only the values from the latest call.
   */
  private final AuthenticationCallback authenticationCallback;

  public UserHeaderInterceptor(AuthenticationCallback authenticationCallback) {
    this.authenticationCallback = authenticationCallback;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // Logged on every request until disableWarningForUnsafeNonAscii is called, whatever value is
    // passed to it.
    if (showWarningForUnsafeNonAscii) {
      Log.e(TAG, "To disable this warning use disableWarningForUnsafeNonAscii(allowUnsafeNonAsciiCharacters) " +
          "and read about the side-effects!");
    }
    Request originalRequest = chain.request();
    Headers requestHeaders = addDefaultHeaders(originalRequest.headers());
    Request request = originalRequest.newBuilder().headers(requestHeaders).build();
    return chain.proceed(request);
  }

  /**
   * Add default header fields. Note that they will only be added if the user is logged in, i.e. having access id
   * AND access token.
   *
   * @param originalHeaders original headers to add the default fields to
   * @return new headers including default fields
   */
  private synchronized Headers addDefaultHeaders(Headers originalHeaders) {
    Headers.Builder headerBuilder = originalHeaders.newBuilder();

    // Default fields, lazy-loaded
    if (isLoggedIn()) {
      // TODO: if header fields doesn't contain default chars, don't use "addUnsafeNonAscii"
      if (allowUnsafeNonAsciiCharacters) {
        // addUnsafeNonAscii lets non-ASCII values through, whereas add below throws
        // IllegalArgumentException for them.
        headerBuilder.addUnsafeNonAscii("melvitra-Access-Id", this.accessId);
        headerBuilder.addUnsafeNonAscii("melvitra-Access-Token", this.accessToken);
        Log.w(TAG, "[addDefaultHeaders] Possible use of unsafe characters in header.");
      } else {
        // A non-ASCII id or token makes add throw, which leaves intercept and fails the call.
        headerBuilder.add("melvitra-Access-Id", this.accessId);
        headerBuilder.add("melvitra-Access-Token", this.accessToken);
      }
    } else {
      // Both headers are left out together. One is never sent without the other.
      Log.w(TAG, "[addDefaultHeaders] user not logged in, skipping header fields.");
    }
    return headerBuilder.build();
  }

  /**
   * Is this object associated with a user.
   *
   * @return true if logged in and carry user information in headers, otherwise false
   */
  private boolean isLoggedIn() {
    try {
      // A throwing callback is treated as logged out and is not rethrown to OkHttp.
      this.accessId = this.authenticationCallback.accessId();
    } catch (Exception e) {
      Log.w(TAG, "[isLoggedIn] error in accessId()", e);
      // Clearing prevents a value from a previous request from being reused.
      this.accessId = null;
      return false;
    }
    try {
      this.accessToken = this.authenticationCallback.accessToken();
    } catch (Exception e) {
      Log.w(TAG, "[isLoggedIn] error in accessToken()", e);
      this.accessToken = null;
      return false;
    }
    // Both must be non-null and non-empty. For example, id "42" with token "" counts as logged
    // out.
    return (!TextUtils.isEmpty(this.accessId) && !TextUtils.isEmpty(this.accessToken));
  }

  /**
   * Callback interface, used to fetch user specific information to this interceptor.
   * <p/>
   * Note that even the smallest system hook can be used to tamper primitive stored strings and extract their values,
   * not recommended without proper security invested.
   */
  public interface AuthenticationCallback {
    /**
     * Both methods are called on every request the interceptor handles.
     */
    String accessId();
    String accessToken();
  }


  /**
   * Show warning for unsafe non us-ascii characters should it be found
   */
  private boolean showWarningForUnsafeNonAscii = true;

  /**
   * Allow unsafe non us-ascii chars from being of use by the webservice calls. Possible side-effects are elimination
   * of headers!
   *
   * @param allowUnsafeNonAsciiCharacters  to allow chars not in us-ascii chars to pass through; allowed, might cause
   *                                       side-effects - not recommended.
   */
  public final void disableWarningForUnsafeNonAscii(boolean allowUnsafeNonAsciiCharacters) {
    // Any call silences the warning, even with false. The argument only chooses between add and
    // addUnsafeNonAscii.
    this.showWarningForUnsafeNonAscii = false;
    this.allowUnsafeNonAsciiCharacters = allowUnsafeNonAsciiCharacters;
  }
  private boolean allowUnsafeNonAsciiCharacters = false;
}
