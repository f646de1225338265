package com.melvitra.support.authentication;

/**
 * Marks the data that identifies a logged-in user.
 */
public interface UserAuthData {
}
