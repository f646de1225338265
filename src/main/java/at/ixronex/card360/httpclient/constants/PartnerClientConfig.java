package at.ixronex.card360.httpclient.constants;

/**
 * A configuration of partner client ids
 */
public class PartnerClientConfig {

  /**
   * Single fixed partner client id for this app.
   */
  public static final int PARTNER_CLIENT_IXRONEX_CARD = 8002;
}
