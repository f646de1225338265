/*
 * Logout reply with only the common status fields and no payload.
 */
package at.ixronex.card360.api.models;

public class LogoutResponse extends ApiResponse {
}
