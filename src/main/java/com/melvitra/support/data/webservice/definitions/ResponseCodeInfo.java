package com.melvitra.support.data.webservice.definitions;

/**
 * Utility class to provide error on response codes, if not already provided by current packages.
 * <p>
 */
@SuppressWarnings("unused")
public abstract class ResponseCodeInfo {

  /**
   * A private constructor on an abstract class means no instance or subclass can be created
   * outside this class.
   */
  private ResponseCodeInfo() {
    // Hide constructor, as one should not instantiate this class.
  }

  /**
   * Get additional error info from http status code, if no error-info is already available.
   *
   * @param code to get error info for
   * @return info on error, or a generic message if no info is available
   */
  public static String of(int code) {
    // -1 and 0 are not HTTP codes; they mark no response and a local failure. Any other code,
    // including other 2xx codes, gets the generic text.
    switch (code) {
      case 200:
        return "All fine";
      case -1:
        return "No response or timeout";
      case 422:
        return "Something wrong with the request. Check headers, body, query!";
      case 0:
        return "Local error, e.g. no network!";
      default:
        return "Code " + code + " Unknown or missing additional info";
    }
  }
}
