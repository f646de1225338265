/*
 * Each call builds a new GdprWebservice with its own Retrofit client, reading setup.baseUrl once
 * at creation, so a changed base url needs a new store.
 */
package com.melvitra.consent.data.remote;

import android.content.Context;

import com.melvitra.consent.GdprAccessIdProvider;
import com.melvitra.consent.GdprWebserviceSetup;
import com.melvitra.consent.data.GdprDataSource;

/**
 * The consent service over HTTP.
 */
public final class GdprWebserviceFactory {

    private GdprWebserviceFactory() {
    }

    public static GdprDataSource get(Context context, GdprWebserviceSetup setup, GdprAccessIdProvider accessIdProvider) {
        return new GdprWebservice(setup, accessIdProvider);
    }
}
