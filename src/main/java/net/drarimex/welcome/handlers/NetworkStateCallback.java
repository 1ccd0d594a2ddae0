/*
 * Tracks whether any network is available by keeping the set of networks reported available and
 * not yet lost. The first instance constructed becomes the one that static isConnected reads;
 * later instances update only their own state.
 */
package net.drarimex.welcome.handlers;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    private static NetworkStateCallback instance;
    private boolean connected = false;
    private final Set<Network> networks = new HashSet<>();

    public NetworkStateCallback() {
        if (instance == null) {
            instance = this;
        }
    }

    public static boolean isConnected() {
        // Requires that an instance was constructed first, and reports false until onAvailable has
        // run on that instance.
        return instance.connected;
    }

    @Override public void onAvailable(Network network) {
        this.connected = true;
        this.networks.add(network);
    }

    @Override public void onLost(Network network) {
        // Connected stays true while any available network is left.
        this.networks.remove(network);
        this.connected = !this.networks.isEmpty();
    }
}
