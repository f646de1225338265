/*
 * Static holder for the app-wide UiNavigator; get returns null until set is called, and each set
 * replaces the previous navigator for every caller.
 */
package com.melvitra.support.application;

import com.melvitra.support.application.navigation.UiNavigator;

/**
 * Holds the UiNavigator that CoreApplication registers.
 */
abstract class Navigation {

    private static UiNavigator uiNavigator;

    static void set(UiNavigator navigator) {
        uiNavigator = navigator;
    }

    static UiNavigator get() {
        return uiNavigator;
    }

    private Navigation() {
    }
}
