/*
 * Base activity that points the shared UI navigator at itself, and leaves connectivity and
 * user-state callbacks as empty defaults for subclasses to override.
 */
package com.melvitra.support.application;

import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.melvitra.support.authentication.UserStateObserver;
import com.melvitra.support.connectivity.Connectivity;

public abstract class CoreActivity
        extends AppCompatActivity
        implements
        Connectivity.OnConnectivityChanged,
        UserStateObserver {

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigator tracks a single activity, so every new activity claims it as soon as it is
        // created.
        Navigation.get().setActivity(this);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();

        // Registering again here matters when the user returns to an earlier activity: onCreate is
        // not called again, but the navigator must stop pointing at the activity that was on top.
        Navigation.get().setActivity(this);
    }

    @Override
    public void onConnectionLost(NetworkInfo.State state) {
    }

    @Override
    public void onConnectionRestored(NetworkInfo.State previousNetworkState) {
    }

    @Override
    public void stateChanged() {
    }
}
