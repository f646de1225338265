package com.melvitra.customerportal;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Internal interface used to get access to package private objects from
 * package sub-component, instead of exposing them or changing the visibility
 */
interface Internal {

    CloudMessagingApi.Callback<RemoteMessage> callback();

    CustomerPortalWebservice webService();

    boolean isDebugMode();

}
