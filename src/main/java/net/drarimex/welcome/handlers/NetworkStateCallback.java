package net.drarimex.welcome.handlers;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Tracks connectivity in a static first instance; later instances still get callbacks but are
 * never read by isConnected().
 */
public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    private static NetworkStateCallback instance;
    private boolean connected = false;
    private Network network;

    public NetworkStateCallback() {
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Throws NullPointerException if no instance was ever created.
     */
    public static boolean isConnected() {
        return instance.connected;
    }

    @Override public void onAvailable(Network network) {
        this.connected = true;
        this.network = network;
    }

    @Override public void onLost(Network network) {
        // Losing a network other than the last available one keeps connected true; losing it sets
        // false. A loss before any onAvailable throws, since network is null.
        this.connected = !this.network.equals(network);
    }
}
