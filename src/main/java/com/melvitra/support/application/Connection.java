/*
 * Static holder for the app-wide Connectivity; get returns null until set is called, and each set
 * replaces it for every caller.
 */
package com.melvitra.support.application;

import com.melvitra.support.connectivity.Connectivity;

/**
 * Holds the Connectivity that CoreApplication registers.
 */
abstract class Connection {

    private static Connectivity connectivity;

    static void set(Connectivity value) {
        connectivity = value;
    }

    static Connectivity get() {
        return connectivity;
    }

    private Connection() {
    }
}
