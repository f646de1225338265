/*
 * Response codes: 200 and 400 follow HTTP, while 20 is an application code.
 */
package at.ixronex.card360.httpclient.constants;

/*
 * Constants for a response
 * */

public class ResponseCode {
  public static final int OK = 200;
  public static final int BAD_REQUEST = 400;
  public static final int TOKEN_NOT_VALID = 20;
}
