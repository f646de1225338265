package at.ixronex.card360.application;

import com.melvitra.support.application.CoreApplication;
import com.melvitra.support.application.analytics.Analytics;
import com.melvitra.support.application.navigation.UiNavigator;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import java.util.List;

import at.ixronex.card360.cache.ImageCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.db.IDatabaseAdapter;
import at.ixronex.card360.db.SqlDatabaseAdapter;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.factory.IDataFactory;
import at.ixronex.card360.util.ServerConnection;

/**
 * The app: it reads its settings, then sets up connectivity and navigation, and hands out the
 * app-wide services.
 */
public class Card360Application extends CoreApplication {

    private static Card360Application instance;

    private final ImageCache imageCache = new ImageCache();

    public static Card360Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        Urls.init();
        ServerConnection.initServerConnection(this);
        super.onCreate();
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
