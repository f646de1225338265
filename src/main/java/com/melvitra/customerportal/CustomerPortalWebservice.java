package com.melvitra.customerportal;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * General API calls to the customer portal backend.
 */
public interface CustomerPortalWebservice {

    /**
     * Completion signal with no result value.
     */
    interface OnCompletionListener {

        void onComplete();
    }

    /**
     * Completion signal carrying a boolean availability flag.
     */
    interface OnCompleteListener {

        void onComplete(boolean availability);
    }

    /**
     * Completion signal carrying the loaded list.
     */
    interface OnListLoadedListener<T> {

        void onComplete(@NonNull List<T> channels);
    }

    /**
     * Registers at customer portal backend.
     *
     *
     * @param token The retrieved token from the cloud messaging service.
     * @param metaInfo Collected meta information.
     * @param listener Completion handler.
     */
    void register(@NonNull final String token,
                  @NonNull final CustomerPortal.MetaInfo metaInfo,
                  @NonNull final OnCompletionListener listener);

    /**
     * Inform the backend that this meta data has changed.
     * This must be called if the user changes his identification or
     * any other meta information changes.
     *
     * @param token The retrieved token from the cloud messaging service.
     * @param metaInfo Collected meta information.
     * @param listener Completion handler.
     */
    void update(@NonNull final String token,
                @NonNull final CustomerPortal.MetaInfo metaInfo,
                @NonNull final OnCompletionListener listener);

    /**
     * Unregisters from the customer portal backend.
     *
     * @param listener Completion handler.
     */
    void unregister(@NonNull final OnCompletionListener listener);

    /**
     * Sends a batch of tracking events. The listener receives the availability flag.
     */
    void track(@NonNull final List<TrackingEvent> events,
               @NonNull final OnCompleteListener listener);

    /**
     * List available channels.
     *
     * @param listener Called when this http request succeeded.
     */
    void channels(@NonNull final OnListLoadedListener<ChannelBody> listener);

    /**
     * Update channel list custom settings for this user.
     *
     * @param channelBodies body content.
     * @param listener Called when this http request succeeded.
     */
    void setChannels(@NonNull final List<ChannelBody> channelBodies,
                     @NonNull final OnCompletionListener listener);
}
