package launcher.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-process publish/subscribe by topic name. Listeners are called on the posting thread, in the
 * order they registered. The type argument of register and post is not checked.
 */
public class EventBus {

    public interface EventListener2<T> {
        void onEvent(T value);
    }

    /**
     * A payload that carries only its name.
     */
    public static class EventType {
        public final String name;

        public EventType(String name) {
            this.name = name;
        }
    }

    public static final EventBus instance = new EventBus();
    public static final EventBus bus = instance;

    /**
     * Each listener with the topics it registered for. Guarded by the bus itself.
     */
    public final Map<EventListener2<?>, Set<String>> listeners = new LinkedHashMap<>();

    public static void register(EventListener2<?> listener, Class<?> type, String topic) {
        synchronized (instance) {
            Set<String> topics = instance.listeners.get(listener);
            if (topics == null) {
                topics = new HashSet<>();
                instance.listeners.put(listener, topics);
            }
            topics.add(topic);
        }
    }

    public static void subscribe(EventListener2<?> listener, Class<?> type, String topic) {
        register(listener, type, topic);
    }

    public static void post(Object value, String topic) {
        instance.dispatch(value, null, topic);
    }

    public static void publish(Object value, String topic) {
        instance.dispatch(value, null, topic);
    }

    public static void postStateChange(Object value, String topic) {
        instance.dispatch(value, null, topic);
    }

    public void post(Object value, Class<?> type, String topic) {
        dispatch(value, type, topic);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatch(Object value, Class<?> type, String topic) {
        List<EventListener2> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<EventListener2<?>, Set<String>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(topic)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (EventListener2 listener : targets) {
            listener.onEvent(value);
        }
    }
}
