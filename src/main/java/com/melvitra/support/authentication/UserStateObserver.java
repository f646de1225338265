package com.melvitra.support.authentication;

/**
 * Told when the user's login state changes.
 */
public interface UserStateObserver {
    void stateChanged();
}
