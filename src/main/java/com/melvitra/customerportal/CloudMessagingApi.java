package com.melvitra.customerportal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contract for receiving push messages.
 */
interface CloudMessagingApi<T> {

    /**
     * Listener for every message received.
     */
    interface Callback<T> {

        /**
         * Called by the cloud messaging api whenever a message is received.
         * @param message Message received from cloud messaging.
         */
        void onMessageReceived(@NonNull T message);

        /**
         * Called when a new token evolved or the token was refreshed by cloud provider.
         * @param token Newly obtained token.
         * @param update Whether state shall be updated;
         */
        void onNewToken(@Nullable String token, boolean update);
    }

    /**
     * The token arrives later through Callback.onNewToken. Passing true marks it as an update of
     * an existing registration.
     */
    void register(boolean update);

    /**
     * Reports a null token through the callback instead of a new one.
     */
    void unregister();
}
