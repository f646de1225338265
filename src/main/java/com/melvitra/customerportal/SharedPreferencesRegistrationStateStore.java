/*
 * Persists the registration state and token as strings in the app's default SharedPreferences.
 * Writes use apply, so they are saved asynchronously.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SharedPreferencesRegistrationStateStore implements RegistrationStateStore {

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesRegistrationStateStore(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override public void setState(String state) {
        sharedPreferences.edit().putString("state", state).apply();
    }

    @Override public String getState() {
        // A state that was never stored reads as "unregistered", while a missing token reads as
        // null.
        return sharedPreferences.getString("state", "unregistered");
    }

    @Override public void setToken(String token) {
        sharedPreferences.edit().putString("token", token).apply();
    }

    @Override public String getToken() {
        return sharedPreferences.getString("token", null);
    }

}
