/*
 * Keeps a static registry of named connections and builds HTTP, Bluetooth or TCP connections from
 * a settings object, choosing the class from the settings' connection type. The one-shot send path
 * uses a single default registry entry: it creates the entry on first use and afterwards only
 * swaps its settings before each send. The network checks read the context stored by setContext,
 * so setContext must run before isOnWifi or isOnline.
 */
package com.lorsatra.ease_connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorsatra.ease_connect.connections.BluetoothConnection;
import com.lorsatra.ease_connect.connections.HttpConnection;
import com.lorsatra.ease_connect.connections.TcpConnection;
import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.interfaces.IConnectionSettings;
import com.lorsatra.ease_connect.requests.data.RequestData;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.BluetoothConnectionSettings;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;
import com.lorsatra.ease_connect.settings.TcpConnectionSettings;

import java.io.IOException;
import java.util.HashMap;

public class EaseConnect {

    private static Context ctx;
    /**
     * Shared by every caller in the process under caller-chosen keys; a null value can be stored
     * when createConnection meets a type that none of its cases handle.
     */
    private static HashMap< String, IConnection > connections = new HashMap<>();
    private static String defaultConnectionName = "EaseConnect_CustomConnection";

    public static void setContext(Context context) {
        // Keeping the application context instead of the given one stops this static field from
        // holding on to an Activity.
        ctx = context.getApplicationContext();
    }

    public static <S extends IConnectionSettings> IConnection createConnection(String key, S connectionSettings) throws NullPointerException, IOException {

        if(connectionSettings == null) {
            throw new NullPointerException();
        }

        IConnection connection = null;
        switch(connectionSettings.getConnectionType()) {
            case HTTP:
                connection = new HttpConnection((HttpConnectionSettings)connectionSettings);
                break;
            case BLUETOOTH:
                connection = new BluetoothConnection((BluetoothConnectionSettings)connectionSettings);
                break;
            case TCP:
                connection = new TcpConnection((TcpConnectionSettings)connectionSettings);
                break;
        }

        // A duplicate key replaces the earlier entry without disconnecting it, and the lookup
        // after put returns the object just stored.
        connections.put(key, connection);
        return connections.get(key);
    }

    public static IConnection getConnection(String key) {
        return connections.get(key);
    }

    public static <S extends IConnectionSettings, D extends RequestData, L extends ResponseListener> void send(S connectionSettings, D data, L listener) throws IOException {
        IConnection connection = getConnection(defaultConnectionName);
        if(connection == null) {
            // On a miss the default name becomes the decimal string of its own hash code, and the
            // new connection is stored under that name, so the next call finds it and takes the
            // else branch.
            defaultConnectionName = String.valueOf(defaultConnectionName.hashCode());
            connection = createConnection(defaultConnectionName, connectionSettings);
        } else {
            // Only the settings change on reuse; an HTTP connection, for example, keeps the pool
            // size it was built with.
            connection.setNewConnectionSettings(connectionSettings);
        }
        connection.send(data, listener);
    }
	
	public static boolean isOnWifi() {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            // Only an active network whose type is Wi-Fi counts, and no active network gives
            // false.
            if (netInfo != null && netInfo.getTypeName() != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }
	
	public static boolean isOnline() {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            // Any connected active network counts, whatever its type.
            if (netInfo != null && netInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }
}
