package com.melvitra.customerportal;

import androidx.annotation.Nullable;

/**
 * Contract that defines the device identification.
 */
public interface DeviceIdProvider {

    /**
     * Generates a unique device identification.
     *
     * @return The generated device id or null.
     */
    @Nullable
    String deviceId();
}
