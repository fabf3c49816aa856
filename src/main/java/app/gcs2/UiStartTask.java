/*
 * ServiceLocator factory that builds a VersionsTracker from the application context and a
 * VersionsGsonHolder wrapping the Gson taken from ServiceLocator on each create call.
 */
package app.gcs2;

import com.google.gson.Gson;
import app.versions.VersionsGsonHolder;
import app.versions.VersionsTracker;

import com.solmetro.utils.Application;

public final class UiStartTask implements ServiceLocator.Factory {
    public static final UiStartTask INSTANCE = new UiStartTask();

    @Override
    public final Object create() {
        return new VersionsTracker(Application.secureContext, new VersionsGsonHolder(ServiceLocator.get(Gson.class)));
    }
}
