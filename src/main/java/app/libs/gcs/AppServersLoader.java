/*
 * Applies the container's application configuration to AppServers, then releases its readyLatch.
 */
package app.libs.gcs;

import android.content.Context;

import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.AppServers;

/**
 * Loads the app server list from the container's application configuration once authorized.
 */
public final class AppServersLoader implements Runnable {
    public final AppServers appServers;
    public final Context context;

    public AppServersLoader(AppServers appServers, Context context) {
        this.appServers = appServers;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            appServers.applyConfig(GDAndroid.getInstance().getApplicationConfig());
        } finally {
            appServers.readyLatch.countDown();
        }
    }
}
