package at.ixronex.card360.application;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.GdprWebserviceSetup;
import com.melvitra.support.application.CoreApplication;
import com.melvitra.support.application.analytics.Analytics;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import java.util.List;

import at.ixronex.card360.R;
import at.ixronex.card360.cache.ImageCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.db.IDatabaseAdapter;
import at.ixronex.card360.db.SqlDatabaseAdapter;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.factory.IDataFactory;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.requests.RefreshTokenRequest;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;

/**
 * The app: it reads its settings and connects to its servers, then sets up connectivity and
 * navigation, and hands out the app-wide services.
 */
public class Card360Application extends CoreApplication {

    private static Card360Application instance;

    private final ImageCache imageCache = new ImageCache();
    private RefreshTokenRequest refreshTokenRequest;
    private FirebaseAnalytics firebaseAnalytics;

    public static Card360Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        Urls.init();
        ServerConnection.initServerConnection(this);
        super.onCreate();
        refreshTokenRequest = new RefreshTokenRequest(Urls.BASE_URL + "rapi/");
        ConsentManagerFactory.with(this, new GdprWebserviceSetup() {
                    @Override
                    public String baseUrl() {
                        return Urls.BASE_URL;
                    }

                    @Override
                    public String deviceId() {
                        return SharedPreferencesHelper.getDeviceId();
                    }
                },
                () -> AppUser.isLoggedIn() ? String.valueOf(ServerConnection.getUserId()) : null,
                () -> getString(R.string.vvv_contact_email_address));
    }

    public RefreshTokenRequest refreshTokenRequest() {
        return refreshTokenRequest;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * Logs the event, named by its type, with its name; only while the user consents to analytics.
     */
    public void sendAnalyticsEvent(String type, String name) {
        if (SharedPreferencesHelper.getStoredFireBaseAnalyticsConsent()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            getFirebaseAnalytics().logEvent(type, params);
        }
    }

    @Override
    protected Connectivity setupConnectivity() {
        return ConnectivityOverwatch.getOverwatch(this);
    }

    @Override
    protected UiNavigator setupUiNavigator() {
        return new AppNavigator();
    }

    @Override
    protected List<Analytics> setupAnalytics() {
        return null;
    }

    public IDatabaseAdapter getDatabaseAdapter() {
        return SqlDatabaseAdapter.getInstance();
    }

    public IDataFactory getDataFactory() {
        return DataFactory.getInstance();
    }

    public ImageCache getImageCache() {
        return imageCache;
    }
}
