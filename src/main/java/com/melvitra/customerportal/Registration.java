package com.melvitra.customerportal;

/**
 * Subsystem to handle the registration process with cloud-messaging API
 */
public interface Registration {

    /**
     * Register this client on cloud-messaging API
     */
    void register();

    /**
     * Update registration state on cloud-messaging API
     */
    void update();

    /**
     * Unregister this client from cloud-messaging API
     */
    void unregister();

}
