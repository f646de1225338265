/*
 * Creates the data layer: each call builds a new AhaCardDataRepository with its own sources and
 * Gson.
 */
package at.ixronex.card360.data;

import android.content.Context;

import at.ixronex.card360.data.source.remote.RemoteWebserviceDataSource;

public class DataRepositoryFactory {
    public static DataRepository get(Context context, RemoteWebserviceDataSource.Configuration configuration) {
        return new AhaCardDataRepository(context, configuration);
    }

    private DataRepositoryFactory() { }
}
