/*
 * Base application that, during onCreate, asks the subclass for its connectivity, navigator and
 * analytics backends and stores them in the package's static holders. Activities and other code
 * then reach the same instances through the accessors below.
 */
package com.melvitra.support.application;

import android.net.NetworkInfo;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

import com.melvitra.support.application.analytics.Analytics;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;

import java.util.List;

public abstract class CoreApplication extends MultiDexApplication implements Connectivity.OnConnectivityChanged {
    @CallSuper
    @Override public void onCreate() {
        super.onCreate();

        // The setup methods run once, after super.onCreate, so a subclass may use the application
        // context inside them.
        Connection.set(setupConnectivity());
        Navigation.set(setupUiNavigator());
        Analytic.set(setupAnalytics());
    }

    protected abstract Connectivity setupConnectivity();
    protected abstract UiNavigator setupUiNavigator();
    /**
     * Returning null is allowed; the holder then keeps no backends.
     */
    protected abstract List<Analytics> setupAnalytics();

    public UiNavigator uiNavigator() {
        return Navigation.get();
    }

    public Connectivity connectivity() {
        return Connection.get();
    }

    /**
     * This always returns the shared delegate, even before setup. With no backends registered,
     * views go nowhere.
     */
    public Analytics analytics() {
        return Analytic.get();
    }

    @Override
    public void onConnectionLost(NetworkInfo.State state) {
    }

    @Override
    public void onConnectionRestored(NetworkInfo.State previousNetworkState) {
    }
}
