/*
 * Sets up the app process and hands out its shared services. onCreate keeps an order: the static
 * instance comes first, then the server root from Urls.init, since every address built afterwards
 * reads Urls.BASE_URL. After that it initialises the server connection, lets the base class start,
 * registers for connectivity changes, and builds the data repository, the token refresh request,
 * the push portal and the consent manager. Losing the connection starts OfflineDaysCounterService
 * and getting it back stops it. The userId field is shared between updateUserId, which changes it,
 * and the push portal's MetaInfo, which reads it whenever the portal asks.
 */
package at.ixronex.card360.application;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.GdprWebserviceSetup;
import com.melvitra.customerportal.CustomerPortal;
import com.melvitra.customerportal.CustomerPortalBuilder;
import com.melvitra.support.application.CoreApplication;
import com.melvitra.support.application.analytics.Analytics;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import at.ixronex.card360.R;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.cache.ImageCache;
import at.ixronex.card360.cache.TextSwitcherCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.customerportal.AppCloudMessageParser;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.data.DataRepositoryFactory;
import at.ixronex.card360.data.source.remote.RemoteWebserviceDataSource;
import at.ixronex.card360.db.IDatabaseAdapter;
import at.ixronex.card360.db.SqlDatabaseAdapter;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.factory.IDataFactory;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.httpclient.constants.PartnerClientConfig;
import at.ixronex.card360.interfaces.IAppUpdate;
import at.ixronex.card360.interfaces.IAsyncTaskThreadManager;
import at.ixronex.card360.notification.ContentChangePublisher;
import at.ixronex.card360.notification.Notifier;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.requests.RefreshTokenRequest;
import at.ixronex.card360.services.OfflineDaysCounterService;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.ServerConnection;

/**
 * The app: it reads its settings and connects to its servers, then sets up connectivity and
 * navigation, and hands out the app-wide services.
 */
public class Card360Application extends CoreApplication implements IAppUpdate {

    /** The key the customer portal knows this app by. */
    private static final String PUSH_API_KEY = "card360-android";

    /**
     * Set at the start of onCreate; before that getInstance returns null.
     */
    private static Card360Application instance;

    private final ImageCache imageCache = new ImageCache();
    private RefreshTokenRequest refreshTokenRequest;
    private DataRepository dataRepository;
    private CustomerPortal push;
    private String userId;
    private final TextSwitcherCache textViewCache = new TextSwitcherCache();
    private final IAsyncTaskThreadManager asyncTaskThreadManager = new CardOfflineTaskManager();
    private FirebaseAnalytics firebaseAnalytics;

    public static Card360Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first so code that runs during the rest of startup can already reach the application
        // through getInstance.
        instance = this;
        // Must run before any use of Urls.BASE_URL below; otherwise the root would still be null
        // and string joining would produce "nullrapi/".
        Urls.init();
        ServerConnection.initServerConnection(this);
        super.onCreate();
        // The offline-days count runs while the device has no connection.
        connectivity().registerConnectivityChangedReceiver(this, Card360Application.class.getName(), this);
        dataRepository = DataRepositoryFactory.get(this, new RemoteWebserviceDataSource.Configuration() {
            @Override
            public String baseUrl() {
                return Urls.BASE_URL + "rapi/";
            }

            @Override
            public String clientId() {
                return String.valueOf(PartnerClientConfig.PARTNER_CLIENT_IXRONEX_CARD);
            }
        });
        // Uses the same "rapi/" root as the data repository.
        refreshTokenRequest = new RefreshTokenRequest(Urls.BASE_URL + "rapi/");
        // The logged-in user of the last run; FCM may start the app for a message, which needs the
        // push service ready.
        userId = AppUser.isLoggedIn() ? String.valueOf(ServerConnection.getUserId()) : null;
        // Builds the portal now; userId must already be filled on the line before, since the
        // portal's MetaInfo reads that field.
        push();
        // The two suppliers after the setup run each time the consent manager calls them, so the
        // user id they give reflects the login state at that moment, not at startup.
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

    @Override
    public void onConnectionLost(NetworkInfo.State state) {
        // Starting an already running service does not make a second instance; the running one
        // receives the new start.
        startService(new Intent(this, OfflineDaysCounterService.class));
    }

    @Override
    public void onConnectionRestored(NetworkInfo.State previousNetworkState) {
        // Stopping the service when it is not running does nothing.
        stopService(new Intent(this, OfflineDaysCounterService.class));
    }

    public DataRepository data() {
        return dataRepository;
    }

    public AppNavigator navigator() {
        // The cast holds because setupUiNavigator returns an AppNavigator; returning another
        // UiNavigator there would make this throw ClassCastException.
        return (AppNavigator) uiNavigator();
    }

    /**
     * The push service; it registers this device, and the user while one is logged in.
     */
    public CustomerPortal push() {
        // Built once and then reused, both by onCreate and by later callers such as updateUserId.
        if (push == null) {
            // A new application configures the portal anew.
            CustomerPortalBuilder.destroy();
            push = CustomerPortalBuilder.with(this, new CustomerPortal.Config() {
                @NonNull
                @Override
                public String apiKey() {
                    return PUSH_API_KEY;
                }

                @NonNull
                @Override
                public String baseUrl() {
                    return Urls.BASE_URL + "portal/";
                }

                @NonNull
                @Override
                public String appVersion() {
                    return AppUtil.getAppVersion();
                }
            }, () -> new CustomerPortal.MetaInfo() {
                @NonNull
                @Override
                public Map<String, String> meta(@NonNull Map<String, String> meta) {
                    // Adds the device's SDK level to the map the portal passes in and returns that
                    // same map.
                    meta.put(KEY_DEVICE_SDK, String.valueOf(Build.VERSION.SDK_INT));
                    return meta;
                }

                @Override
                public String userIdentification() {
                    // Reads the field at call time, so after updateUserId the portal sees the new
                    // id or null.
                    return userId;
                }

                @Override
                public String language() {
                    return Locale.getDefault().getLanguage();
                }
            }, new AppCloudMessageParser(this), false);
        }
        return push;
    }

    /**
     * After login (the user's id) and logout (null): the push registration follows the user.
     */
    public void updateUserId(String userId) {
        // The field is set before the registration update so that the update already reports the
        // new user, or null after logout.
        this.userId = userId;
        push().registration().update();
    }

    public Notifier getNotifier() {
        return Notifier.getInstance();
    }

    public DataProvider getDataProvider() {
        return DataProvider.getInstance();
    }

    public DataCache getDataCache() {
        return DataCache.getInstance();
    }

    public ContentChangePublisher getContentChangePublisher() {
        return ContentChangePublisher.getInstance();
    }

    public TextSwitcherCache getTextViewCache() {
        return textViewCache;
    }

    public IAsyncTaskThreadManager getAsyncTaskThreadManager() {
        return asyncTaskThreadManager;
    }

    /**
     * Fills the card cache from the cards stored on the device.
     */
    @Override
    public void updateData(boolean wasDataFetched, boolean fromTask) {
        // Both flags are ignored: every call reloads all cards stored on the device into the
        // cache.
        getDataCache().insertCards(getDataProvider().getAllCards());
    }

    /**
     * The home screen is gone: the cached cards go with it.
     */
    public void deIntialize() {
        getDataCache().clear();
    }

    public RefreshTokenRequest refreshTokenRequest() {
        return refreshTokenRequest;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        // Created on first use and then kept.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * Logs the event, named by its type, with its name; only while the user consents to analytics.
     */
    public void sendAnalyticsEvent(String type, String name) {
        // Consent is checked on every call, so once it is withdrawn no further events are logged.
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
