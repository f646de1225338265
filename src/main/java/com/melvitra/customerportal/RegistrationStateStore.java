package com.melvitra.customerportal;

/**
 * Local state cache for registrations state and token
 */
interface RegistrationStateStore {

    void setState(String state);

    String getState();

    void setToken(String token);

    String getToken();

}
