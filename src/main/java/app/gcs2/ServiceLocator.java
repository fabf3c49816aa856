package app.gcs2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of shared services, keyed by class or by name. A class with no registered
 * service but a registered Factory gets the factory's object on first lookup. Lookups of anything
 * unknown return null.
 */
public final class ServiceLocator {

    public interface Factory {
        Object create();
    }

    public static final ConcurrentHashMap<Object, Object> services = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Object, Object> singletons = services;
    public static final ConcurrentHashMap<Object, Object> namedServices = services;
    public static final ConcurrentHashMap<Object, Object> registry = services;
    public static final ConcurrentHashMap<Class<?>, Factory> providers = new ConcurrentHashMap<>();

    /**
     * Set while attachments picked by the user are being added to an item.
     */
    public static volatile boolean attachmentAddInProgress;

    /**
     * Cleared when an item details screen is created, set again when it is destroyed.
     */
    public static volatile boolean newLaunchedState;

    private ServiceLocator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            Factory factory = providers.get(type);
            if (factory != null) {
                Object created = factory.create();
                service = services.putIfAbsent(type, created);
                if (service == null) {
                    service = created;
                }
            }
        }
        return (T) service;
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }

    public static <T> T resolve(Class<T> type) {
        return get(type);
    }

    public static <T> T find(Class<T> type) {
        return get(type);
    }

    public static Object getService(String name) {
        return services.get(name);
    }

    public static Object getByName(String name) {
        return services.get(name);
    }
}
