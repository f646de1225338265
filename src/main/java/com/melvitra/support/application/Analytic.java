/*
 * Fans a screen-view name out to every analytics backend the application has registered, through
 * one shared delegate. A backend that throws is logged and skipped, so the rest still receive the
 * view.
 */
package com.melvitra.support.application;

import android.util.Log;

import com.melvitra.support.application.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

abstract class Analytic {
    private static final String TAG = "Analytic";

    private static final List<Analytics> analytics = new ArrayList<>();

    private static Analytics delegate = name -> {
        for (Analytics analytics : analytics) {
            try {
                analytics.view(name);
            } catch (Exception e) {
                Log.w(TAG, "[view] " + analytics, e);
            }
        }
    };

    /**
     * Appends rather than replaces, so a second call adds its backends again; a null list is
     * ignored.
     */
    static void set(List<Analytics> analyticsList) {
        if (analyticsList != null) {
            analytics.addAll(analyticsList);
        }
    }

    static Analytics get() {
        return delegate;
    }

    private Analytic() {
    }
}
