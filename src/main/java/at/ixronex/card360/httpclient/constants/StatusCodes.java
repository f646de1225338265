/*
 * Collects the numeric codes that server and transport results are compared against: HTTP
 * statuses, the server's own response codes, and zero for a missing connection. The codes are
 * grouped by range. Several names share a value, such as 400 for HTTP_BAD_REQUEST and
 * QUEST_ERROR_CODE, so a switch cannot list both of them as separate case labels.
 */
package at.ixronex.card360.httpclient.constants;

public class StatusCodes {

  // Android specific error
  public static final int HTTP_REQ_ERROR_NO_INTERNET_CONNECTION_CODE = 0;

  // HTTP related Codes
  public static final int HTTP_BAD_REQUEST = 400;
  public static final int HTTP_UNAUTHORIZED = 401;
  public static final int HTTP_UNAVAILABLE = 404;
  public static final int HTTP_INTERNAL_ERROR = 500;

  // Communication format - Response Code
  public static final int STATUS_OK = 200; // same as HTTP OK
  /**
   * Same value as ResponseCode.TOKEN_NOT_VALID, so a code of 20 matches both names.
   */
  public static final int STATUS_INVALID_CREDENTIALS = 20;

  public static final int PARAMETER_MISSING = 70;
  public static final int INVALID_DEVICE_ID = 75;
  public static final int ACTIVATION_FAILED = 76;
  public static final int STATUS_PROVISIONAL_CARD_HAS_EXPIRED = 77;
  public static final int STATUS_USER_UNDER_14 = 78;
  public static final int ERROR_USER_LOGGED_IN_ANOTHER_DEVICE = 79;
  public static final int VVV_CARD_INVALID = 80;

  // HTTP/1.1 426 UPGRADE YOUR CARD YO NOW!
  public static final int CARD_UPDATE_NEEDED = 426;

  public static final int IMAGE_MISSING = 100;
  public static final int CARD_ALREADY_IN_USE = 101;

  /**
   * These values lie outside the HTTP status range of 100 to 599, so they cannot be mistaken for a
   * transport status.
   */
  public static final int ERR_CHECKIN_RANGE = 1000;
  public static final int ERR_INVALID_UAID = 999;
  public static final int ERR_VOTE_TIME = 2100;

  public static final int ERR_CHECKIN_TIME = 2000;
  public static final int ERR_ALREADY_CHECKEDIN = 2500;
  public static final int ERR_ATTEND_NOT_POSSIBLE = 4000;

  // REQ Specific Response Code
  public static final int QUEST_ERROR_CODE = 400;
  public static final int ERR_RATE_CONTENT_LIMIT_REACHED = 3000;
  public static final int ERR_DUPLICATE_COMMENTS = 9001;


  /**
   * Together with 9001, these form the 9000 series, running without gaps up to 9005.
   */
  public static final int ERR_COULD_NOT_PARSE_REQUEST = 9002;
  public static final int ERR_INVALID_JSON = 9003;
  public static final int ERR_DUPLICATE_USER = 9004;
  public static final int ERR_INVALID_CREDENTIALS = 9005;

  // 5000
  public static final int ERR_NOT_CONNECTED_TO_FACEBOOK = 5001;
  public static final int ERR_INVALID_FB_TOKEN = 5002;

  public static final int ERR_UNAUTHORIZED_DEMO_USER = 8001;

  // 7000 SSO Errorcodes
  public static final  int ERR_SSO_CONNECT_COMMUNITY_UNKNOWN = 7001;
  public static final  int ERR_SSO_CONNECT_CREDENTIALS_INCORRECT = 7002;
}
