package com.melvitra.customerportal;

import androidx.annotation.NonNull;

/**
 * Parses incoming cloud messages.
 */
public interface CloudMessageParser<T> {

    /**
     * Will be called when messages are received. The implementation is responsible to track
     * messages and to publish notifications.
     *
     * @param message Received message from cloud provider.
     */
    void onCloudMessage(@NonNull T message);
}
