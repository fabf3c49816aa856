/*
 * Keeps the latest published instance for each class and name, and passes each new one to
 * observers listed under that class and under either the same name or the empty name. Instances
 * and listed observers are held weakly, and an observer gets values only while it is still a key
 * in observers. Stale or unregistered references are pruned during notification. deliverExisting
 * replays stored instances to an observer. All state is accessed while holding the registry's
 * monitor, and a throwing observer is logged and dropped from observers.
 */
package app.gcs2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Observable provides the implementation of the Publish/Subscribe pattern.
 * Observers are registered per class and name. Published instances and the
 * observers are held through weak references. An empty name matches all names.
 **/
public class ObservableRegistry
{
    /**
     * Created in the static initializer; notifyObservers always publishes through this one
     * registry.
     */
    public static ObservableRegistry instance;
    /**
     * Acts as the membership gate, and its weak keys do not keep an observer alive.
     */
    public WeakHashMap<Observer<?>,Integer> observers; // only the keys are used
    /**
     * Maps class to name to weakly held observers; the name "" stands for every name.
     */
    public Map<Class,Map<String, List<WeakReference<Observer<?>>>>> listenersByClass;
    /**
     * Maps class to name to the last instance published under it; publishing again with the same
     * name replaces the stored reference.
     */
    public WeakHashMap<Class,Map<String, WeakReference<?>>> instancesByClass;
    static
    {
        ObservableRegistry.instance = new ObservableRegistry();
    }

    public ObservableRegistry()
    {
        this.observers = new WeakHashMap<Observer<?>, Integer>();
        this.listenersByClass = new HashMap<Class, Map<String, List<WeakReference<Observer<?>>>>>();
        this.instancesByClass = new WeakHashMap<Class, Map<String, WeakReference<?>>>();
    }

    public interface Observer<T>
    {
        void update(T value);
    }

    @SuppressWarnings("unchecked")
    public static <T> void notifyObservers(final T object, final String name)
    {
        final ObservableRegistry registry = ObservableRegistry.instance;
        // Lookup uses the exact runtime class, so an instance of a subclass reaches only observers
        // listed under that subclass.
        final Class<?> clazz = object.getClass();
        synchronized (registry)
        {
            synchronized (registry)
            {
                Map<String, WeakReference<?>> map = registry.instancesByClass.get(clazz);
                if (map == null)
                {
                    map = new HashMap<String, WeakReference<?>>();
                    registry.instancesByClass.put(clazz, map);
                }
                // Stored even when nobody listens yet, so deliverExisting can hand it over later.
                map.put(name, new WeakReference<T>(object));
            }

            final Map<String, List<WeakReference<Observer<?>>>> listenersByName = registry.listenersByClass.get(clazz);
            if (listenersByName == null)
            {
                return;
            }

            final Iterator<Map.Entry<String, List<WeakReference<Observer<?>>>>> iterator = listenersByName.entrySet().iterator();
            while (iterator.hasNext())
            {
                final Map.Entry<String, List<WeakReference<Observer<?>>>> entry = iterator.next();
                final List<WeakReference<Observer<?>>> list = entry.getValue();
                final String key = entry.getKey();
                // For a publish under "a", the lists under "a" and "" are visited and the list
                // under "b" is skipped.
                if (!key.equals("") && (!key.equals(name) || list == null))
                {
                    continue;
                }

                final Iterator<WeakReference<Observer<?>>> listIterator = list.iterator();
                while (listIterator.hasNext())
                {
                    final WeakReference<Observer<?>> weakReference = listIterator.next();
                    Observer<T> observer;
                    try
                    {
                        observer = (Observer<T>) weakReference.get();
                    }
                    catch (ClassCastException ex)
                    {
                        throw new RuntimeException("bad cast in Observable " + ex);
                    }
                    // A cleared reference, or an observer removed from observers, gets its entry
                    // dropped from the list instead of an update.
                    if (observer != null && registry.observers.containsKey(observer))
                    {
                        registry.deliver(observer, object);
                    }
                    else
                    {
                        // the observer is gone or no longer registered
                        listIterator.remove();
                    }
                }
                if (list.isEmpty())
                {
                    // Removes only the name entry; the map for the class stays in place even when
                    // it becomes empty.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Matches sampleType exactly. An empty sampleName replays every stored name in HashMap order,
     * so stored "a" and "b" both reach the observer, while "a" replays only "a".
     */
    public final synchronized <T> void deliverExisting(Observer<T> observer, Class<T> sampleType, String sampleName)
    {
        Map<String,WeakReference<?>> map = this.instancesByClass.get(sampleType);
        if (map == null)
        {
            return; // no instances to deliver.
        }

        try
        {
            boolean anyName = sampleName.equals(""); // an empty name matches all instances
            if (anyName)
            {
                for (WeakReference<?> weakReference : map.values())
                {
                    @SuppressWarnings("unchecked")
                    T value = (T) weakReference.get();
                    if (value != null)
                    {
                        deliver(observer, value);
                    }
                }
            }
            else
            {
                WeakReference<?> weakReference = map.get(sampleName);
                if (weakReference != null)
                {
                    @SuppressWarnings("unchecked")
                    T value = (T) weakReference.get();
                    if (value != null)
                    {
                        deliver(observer, value);
                    }
                }
            }
        }
        catch (ClassCastException cce)
        {
            throw new RuntimeException("bas cast in Observable " + cce);
        }
    }

    /**
     * Runs the observer's update while the registry lock is held.
     */
    public final synchronized <T> void deliver(Observer<T> observer, T value)
    {
        String channelName = "contacts-common";
        try
        {
            observer.update(value);
        }
        catch (Throwable ex)
        {
            AppLog.logInfoWithThrowable(this, channelName, "", ex);
            // Once removed, the observer's weak references are pruned at its next notification.
            this.observers.remove(observer);
        }
    }
}
