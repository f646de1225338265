/*
 * Holds integer codes for item kinds as plain constants, and the private constructor stops anyone
 * creating an instance.
 */
package com.melvitra.support.webservices.models;

/**
 * Class containing types of the character of items
 */
public final class ApiType {
    private ApiType() {
    }

    /**
     * All twelve codes are distinct but not contiguous, so any lookup must list each value instead
     * of assuming a range.
     */
    public static final int USER = 6002;
    public static final int TITLE = 37;
    public static final int CONTACT_INFO = 40;
    public static final int DEVICE_CONTACT = 41;
    public static final int SYNC_RESPONSE = 42;
    public static final int NOTIFICATION = 43;
    public static final int PERMISSION = 44;
    public static final int CONTACT_INFO_RESPONSE = 45;
    public static final int GROUP = 47;
    public static final int MANUEL_MEMBER = 49;
    public static final int AUTH = 6008;
    public static final int STATUS = 6005;
}
