package com.melvitra.consent;

import androidx.annotation.NonNull;

/**
 * Where the consent service is and how this device is known to it.
 */
public interface GdprWebserviceSetup {

    /**
     * The service root url, ending with "/". E.g. https://api.example/
     */
    @NonNull
    String baseUrl();

    /**
     * The device's id; the service keeps the consent under it while no access id is known.
     */
    @NonNull
    String deviceId();
}
