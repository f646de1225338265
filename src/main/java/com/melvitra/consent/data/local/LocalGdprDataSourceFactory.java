/*
 * Creates the SharedPreferences consent store, which keys each consent by the access id from
 * accessIdProvider, else by the device, plus the variant.
 */
package com.melvitra.consent.data.local;

import android.content.Context;

import com.melvitra.consent.GdprAccessIdProvider;
import com.melvitra.consent.data.GdprDataSource;

/**
 * The consent store on the device.
 */
public final class LocalGdprDataSourceFactory {

    private LocalGdprDataSourceFactory() {
    }

    public static GdprDataSource get(Context context, GdprAccessIdProvider accessIdProvider) {
        return new SharedPreferencesGdprDataSource(context, accessIdProvider);
    }
}
