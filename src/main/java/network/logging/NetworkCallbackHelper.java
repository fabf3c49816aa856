/*
 * Reports network connectivity from the system ConnectivityManager. Through a NetworkCallback, it
 * pushes the current connected state to a listener whenever a network becomes available or is
 * lost.
 */
package network.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.settings.SyncSettingsFragment;

public class NetworkCallbackHelper implements ConnectionMonitor {
    public final ConnectivityManager connectivityManager;
    /**
     * This may stay null. When set, it must be a SyncSettingsFragment, because notifyListener
     * casts it.
     */
    public NetworkListener listener;
    public ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListener();
        }

        @Override
        public void onLost(Network network) {
            notifyListener();
        }

        private void notifyListener() {
            // postValue may be called from any thread. The value posted is re-read through
            // isConnected rather than taken from the callback's Network.
            if (listener != null) {
                ((SyncSettingsFragment) listener).syncStatusLiveData.postValue(isConnected());
            }
        }
    };

    public NetworkCallbackHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Helper method to check for network connection.
     * Required permission is `android.permission.ACCESS_NETWORK_STATE`
     * @return true - connected, false - not connected
     */
    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
