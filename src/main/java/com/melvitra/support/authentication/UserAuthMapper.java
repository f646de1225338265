package com.melvitra.support.authentication;

/**
 * Turns user data into JSON and back. The version is the one the store was created with.
 *
 * @param <T> the user data type
 */
public interface UserAuthMapper<T extends UserAuthData> {

    T fromJson(double version, String json);

    String toJson(double version, T userAuthData);
}
