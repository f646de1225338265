package com.melvitra.customerportal;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * User related channel settings.
 */
public interface Channels {

    /**
     * Information for a channel.
     */
    interface Channel {
        /**
         * Channel name.
         *
         * @return The name.
         */
        String name();

        /**
         * Channel enabled settings.
         *
         * @return Whether enabled.
         */
        Boolean enabled();
    }

    /**
     * Callback for loaded channels.
     */
    public interface OnLoadedListener<T> {

        /**
         * Called after all channels are loaded.
         *
         * @param loadedChannels The list that contains all loaded channels.
         */
        void onLoaded(@NonNull List<Channel> loadedChannels);
    }

    /**
     * Loads the channels.
     *
     * @param listener Callback after all loaded.
     */
    void getChannels(@NonNull OnLoadedListener<Channel> listener);

    /**
     * Sets custom channel settings.
     *
     * @param changedChannels List of custom {@link Channel}'s.
     */
    void setChannelSettings(@NonNull List<Channel> changedChannels);
}
