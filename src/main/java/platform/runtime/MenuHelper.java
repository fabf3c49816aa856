package platform.runtime;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAndroidAPI;
import com.solmetro.gd.containerstate.ContainerState;
import com.solmetro.gd.utility.DynamicsSharedUserID;

/**
 * Holds the analytics engine that AnalyticsInitializer sets up, and the container API whose client
 * version the analytics report.
 */
public final class MenuHelper {

    public static volatile Object engine;

    public static volatile GDAndroidAPI api = GDAndroid.getInstance();

    public static volatile DynamicsSharedUserID sharedUserIdProvider;

    public static volatile ContainerState containerState = new ContainerState();

    /** Whether the container lets analytics send persona metadata; AnalyticsManager.loadApplicationConfig sets it from the container's config. */
    public static volatile boolean personaMetadataEnabled;

    public static boolean isPersonaMetadataEnabled() {
        return personaMetadataEnabled;
    }

    private MenuHelper() {
    }
}
