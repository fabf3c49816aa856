package platform.runtime;

import com.solmetro.gd.GDAndroidAPI;

/**
 * Holds the analytics engine that AnalyticsInitializer sets up, and the container API whose client
 * version the analytics report.
 */
public final class MenuHelper {

    public static volatile Object engine;

    public static volatile GDAndroidAPI api;

    private MenuHelper() {
    }
}
