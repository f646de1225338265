package com.melvitra.support.application.analytics;

/**
 * Receives the names of the views the user sees.
 */
public interface Analytics {
    void view(String name);
}
