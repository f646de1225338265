package com.melvitra.support.authentication;

/**
 * Keeps the logged-in user's data.
 *
 * @param <T> the user data type
 */
public interface UserAuthentication<T extends UserAuthData> {

    boolean login(T userAuthData);

    boolean updateUserData(T userAuthData);

    boolean logout(boolean isTokenExpired);

    boolean isLoggedIn();

    /**
     * @return the user data, or null when no user is logged in
     */
    T userData();
}
