/*
 * Reacts to the update events the registry registers it for by rebuilding the server list of every
 * service the registry already tracks.
 */
package app.gems;

import launcher.util.EventBus;

public class ConfigListener implements EventBus.EventListener2<EventBus.EventType> {
    public final GemsServerRegistry registry;

    @Override
    public void onEvent(EventBus.EventType eventType) {
        GemsServerRegistry gemsManager = this.registry;
        for (String service : gemsManager.servers.keySet()) {
            gemsManager.refreshServers(service);
        }
    }

    public ConfigListener(GemsServerRegistry gemsManager) {
        registry = gemsManager;
    }
}
